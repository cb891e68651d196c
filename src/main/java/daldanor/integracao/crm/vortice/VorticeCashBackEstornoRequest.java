package daldanor.integracao.crm.vortice;

/**
 * Reversal of a cashback redemption by its transaction key.
 */
public class VorticeCashBackEstornoRequest {

	private String cpfCnpj;
	private String chaveTransacao;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setChaveTransacao(String chaveTransacao) {
		this.chaveTransacao = chaveTransacao;
	}
}
