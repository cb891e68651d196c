/*
 * Body of a Fideliz reply: store, PDV and customer identifiers plus an itens section listing
 * per-item campaign discounts; itens stays null when the element is absent.
 */
package daldanor.integracao.crm.intellisys;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class FidelizDadosOut {

	@XmlElement(name = "cod_loja")
	public int codigoLoja;

	@XmlElement(name = "num_pdv")
	public int numPdv;

	@XmlElement(name = "id_cliente")
	public String idCliente;

	@XmlElement(name = "itens")
	public FidelizItensOut itens;

	public static class FidelizItensOut {
		@XmlElement(name = "item")
		public List<FidelizItemOut> itens = new ArrayList<>();
	}
}
