package daldanor.integracao.crm.vortice;

/**
 * Customer document for the lookup, voucher, confirmation and update calls.
 */
public class VorticeClienteConsultaRequest {

	private String cpfCnpj;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}
}
