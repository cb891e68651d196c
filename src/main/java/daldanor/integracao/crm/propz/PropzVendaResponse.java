package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticket answered by the verify and register purchase calls: its items with the discounts granted.
 */
public class PropzVendaResponse extends PropzResponse {

	@SerializedName("items")
	private List<PropzVendaItemEnvio> itens = new ArrayList<>();

	public List<PropzVendaItemEnvio> getItens() {
		return itens;
	}
}
