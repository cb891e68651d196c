/*
 * Request body for cliente/precadastro, sent as JSON by VorticeService, with the document, mobile
 * phone, operator code and company number as plain fields.
 */
package daldanor.integracao.crm.vortice;

/**
 * Pre-registration of a customer at the PDV.
 */
public class VorticeClientePreCadastroRequest {

	private String cpfCnpj;
	private String celular;
	private int codigoOperador;
	private int numeroEmpresa;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public void setNumeroEmpresa(int numeroEmpresa) {
		this.numeroEmpresa = numeroEmpresa;
	}
}
