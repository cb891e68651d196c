package daldanor.integracao.crm.bnex;

/**
 * Successful pre-registration: the id the CRM gave the customer.
 */
public class BnexCadastroResponse {

	private String idcliente;

	public String getIdcliente() {
		return idcliente;
	}
}
