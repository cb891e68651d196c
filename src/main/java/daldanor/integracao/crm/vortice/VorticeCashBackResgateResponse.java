package daldanor.integracao.crm.vortice;

/**
 * Cashback redemption answer; chaveTransacao identifies it for a later reversal.
 */
public class VorticeCashBackResgateResponse extends VorticeResponse {

	private String chaveTransacao;

	public String getChaveTransacao() {
		return chaveTransacao;
	}
}
