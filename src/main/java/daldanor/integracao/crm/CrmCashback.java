package daldanor.integracao.crm;

/**
 * Result of a cashback redemption: the CRM transaction id, or the error message.
 */
public class CrmCashback extends CrmResponse {

	private static final long serialVersionUID = 1L;

	private String mensagemErro;
	private String transacaoId;

	public String getMensagemErro() {
		return mensagemErro;
	}

	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}

	public String getTransacaoId() {
		return transacaoId;
	}

	public void setTransacaoId(String transacaoId) {
		this.transacaoId = transacaoId;
	}
}
