/*
 * Reuses every TEF setting of ConfigServicoTef unchanged, adding no fields or behaviour of its
 * own.
 */
package daldanor.entidades.servicos;

public class ConfigServicoCielo extends ConfigServicoTef {

   public ConfigServicoCielo() {
   }

}
