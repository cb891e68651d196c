package daldanor.integracao.crm.crescevenda;

/**
 * Answer to the daily summary.
 */
public class CresceVendaEnvioResumoDiarioResponse extends CresceVendaResponse {

}
