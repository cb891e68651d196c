package daldanor.integracao.crm.bnex;

/**
 * One error of a refused pre-registration.
 */
public class BnexErroCadastroResponse {

	private String mensagem;

	public String getMensagem() {
		return mensagem;
	}
}
