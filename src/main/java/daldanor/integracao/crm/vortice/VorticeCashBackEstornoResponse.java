package daldanor.integracao.crm.vortice;

/**
 * Cashback reversal answer.
 */
public class VorticeCashBackEstornoResponse extends VorticeResponse {

}
