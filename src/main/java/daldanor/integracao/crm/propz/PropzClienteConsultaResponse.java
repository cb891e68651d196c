/*
 * Lookup response whose customer key is mapped to PropzClienteResponse; a null customer means no
 * match.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzClienteConsultaResponse extends PropzResponse {
	@SerializedName ("customer")
	private PropzClienteResponse cliente;

	public PropzClienteResponse getCliente() {
		return cliente;
	}
}
