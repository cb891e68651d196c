package daldanor.integracao.crm;

/**
 * Customer sent to the CRM for registration. The registration form fills it by field name
 * (ConfigCrmCampoCadastroAtualiza.nome), so the field names are part of the configuration.
 */
public class CrmCliente extends CrmRequest {

	private static final long serialVersionUID = 1L;

	private String cpf;
	private String celular;
	private String telefone;
	private int codOperador;
	private int nroLoja;
	private int pdvId;

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public int getCodOperador() {
		return codOperador;
	}

	public void setCodOperador(int codOperador) {
		this.codOperador = codOperador;
	}

	public int getNroLoja() {
		return nroLoja;
	}

	public void setNroLoja(int nroLoja) {
		this.nroLoja = nroLoja;
	}

	public int getPdvId() {
		return pdvId;
	}

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}
}
