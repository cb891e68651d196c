package daldanor.integracao.crm.crescevenda;

/**
 * Customer lookup by document.
 */
public class CresceVendaClienteConsultaResquest {

	private String cpf;

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
}
