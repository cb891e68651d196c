package daldanor.integracao.crm.vortice;

/**
 * Cashback balance query of a customer.
 */
public class VorticeSaldoRequest {

	private String cpfCnpj;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}
}
