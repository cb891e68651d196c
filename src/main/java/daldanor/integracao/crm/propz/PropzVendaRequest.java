package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

/**
 * Body shared by the verify and register purchase calls: the session (sessionId) and the customer.
 */
public abstract class PropzVendaRequest extends PropzRequest {

	@SerializedName("customer")
	private Cliente cliente;

	/**
	 * The customer goes as an object holding only the document.
	 */
	public void setCliente(String cpf) {
		cliente = new Cliente();
		cliente.cpf = cpf;
	}

	public static class Cliente {

		@SerializedName("customerId")
		private String cpf;
	}
}
