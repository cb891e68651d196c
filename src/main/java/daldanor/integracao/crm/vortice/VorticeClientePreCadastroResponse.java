/*
 * Answer of cliente/precadastro; the nested object's sucessoCadastro tells whether the
 * registration was made, and mensagem carries the CRM text.
 */
package daldanor.integracao.crm.vortice;

/**
 * Pre-registration answer.
 */
public class VorticeClientePreCadastroResponse extends VorticeResponse {

	/**
	 * Null when the answer has no preCadastro object.
	 */
	private VorticeClientePrecadastro preCadastro;

	public VorticeClientePrecadastro getPreCadastro() {
		return preCadastro;
	}

	public static class VorticeClientePrecadastro {

		private boolean sucessoCadastro;
		private String mensagem;

		public boolean isSucessoCadastro() {
			return sucessoCadastro;
		}

		public String getMensagem() {
			return mensagem;
		}
	}
}
