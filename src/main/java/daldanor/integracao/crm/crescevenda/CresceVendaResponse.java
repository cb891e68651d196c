package daldanor.integracao.crm.crescevenda;

/**
 * Base of the CRM answers. erro is never read from the JSON: it holds the raw answer when that
 * could not be read.
 */
public class CresceVendaResponse {

	private transient String erro;

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}
}
