package daldanor.entidades.servicos;

/**
 * ERP integration settings; every field comes from ConfigServicoIntErpBase.
 */
public class ConfigServicoIntErp extends ConfigServicoIntErpBase {
}
