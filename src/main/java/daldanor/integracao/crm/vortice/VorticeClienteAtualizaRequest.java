package daldanor.integracao.crm.vortice;

/**
 * Update of one attribute of the customer registration.
 */
public class VorticeClienteAtualizaRequest {

	private String cpfCnpj;
	private String atributo;
	private String valor;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
