/*
 * Takes every TEF setting from ConfigServicoTef as is, with nothing added.
 */
package daldanor.entidades.servicos;

public class ConfigServicoGetnet extends ConfigServicoTef {

   public ConfigServicoGetnet() {

   }
}
