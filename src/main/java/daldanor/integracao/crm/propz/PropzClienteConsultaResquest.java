/*
 * Lookup request holding one customer under the customer key.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzClienteConsultaResquest extends  PropzRequest{
	/**
	 * The customer is created eagerly, so callers can chain getCliente().setCpf(...) without a
	 * null check.
	 */
	@SerializedName ("customer")
	private PropzCliente cliente = new PropzCliente();

	public PropzCliente getCliente() {
		return cliente;
	}
}
