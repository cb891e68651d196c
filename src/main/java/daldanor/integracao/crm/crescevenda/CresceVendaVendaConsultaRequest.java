package daldanor.integracao.crm.crescevenda;

import java.util.ArrayList;
import java.util.List;

/**
 * Offer lookup of the customer for the items of a sale in progress.
 */
public class CresceVendaVendaConsultaRequest {

	private String cpf;
	private List<CresceVendaVendaItem> itens = new ArrayList<>();

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public List<CresceVendaVendaItem> getItens() {
		return itens;
	}
}
