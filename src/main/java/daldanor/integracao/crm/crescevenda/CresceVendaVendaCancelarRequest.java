package daldanor.integracao.crm.crescevenda;

/**
 * Cancellation of a sale sent before, by its sale key.
 */
public class CresceVendaVendaCancelarRequest {

	private String cupom;

	public void setCupom(String cupom) {
		this.cupom = cupom;
	}
}
