/*
 * Base of responses, holding an error text set only in code.
 */
package daldanor.integracao.crm.propz;

public class PropzResponse {
	/**
	 * Being transient, erro is neither read from nor written to JSON by Gson.
	 */
	private transient String erro;

	public void setErro(String erro) {
		this.erro = erro;
	}

	public String getErro() {
		return erro;
	}
}
