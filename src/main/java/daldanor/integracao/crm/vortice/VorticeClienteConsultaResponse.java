/*
 * Answer of cliente/consulta; cliente is null when the answer has no customer object.
 */
package daldanor.integracao.crm.vortice;

/**
 * Customer lookup answer.
 */
public class VorticeClienteConsultaResponse extends VorticeResponse {

	private VorticeCliente cliente;

	public VorticeCliente getCliente() {
		return cliente;
	}
}
