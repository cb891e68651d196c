/*
 * Body of a Fideliz request, bound to the dados element: sale header fields, optional customer
 * phone and cashback, and three nested sections. Each section is a holder class whose list is
 * created up front, so callers add entries directly and JAXB writes nested elements such as
 * itens/item, finalizadoras/finalizadora and cupompromos/cupompromo.
 */
package daldanor.integracao.crm.intellisys;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class FidelizDadosIn {

	@XmlElement(name = "cod_loja")
	public int codigoLoja;

	@XmlElement(name = "num_pdv")
	public int numPdv;

	@XmlElement(name = "num_docum")
	public int numDoc;

	@XmlElement(name = "tipo_venda")
	public int tipoVenda;

	@XmlElement(name = "id_cliente")
	public String idCliente;

	@XmlElement(name = "num_itens")
	public int numItens;

	/**
	 * Integer and Double fields stay null unless set, and a null element is left out of the XML,
	 * while int fields are always written, as 0 when unset.
	 */
	@XmlElement(name = "num_cupons")
	public Integer numCupons;

	@XmlElement(name = "retornapontos")
	public Integer retornaPontos;

	@XmlElement(name = "operador")
	public int operador;

	@XmlElement(name = "data_venda")
	public String dataVenda;

	@XmlElement(name = "hora_venda")
	public String horaVenda;

	@XmlElement(name = "dddcel")
	public String dddCel;

	@XmlElement(name = "nrocel")
	public String numCel;

	@XmlElement(name = "cashback_utilizado")
	public Double cashbackUtilizado;

	@XmlElement(name = "itens")
	public FidelizItems itens;

	@XmlElement(name = "finalizadoras")
	public FidelizFinalizadoras finalizadoras;

	@XmlElement(name = "cupompromos")
	public FidelizCupomPromos cuponsPromos;

	public static class FidelizItems {
		@XmlElement(name = "item")
		public List<FidelizItemIn> itens = new ArrayList<>();
	}

	public static class FidelizFinalizadoras {
		@XmlElement(name = "finalizadora")
		public List<FidelizFinalizIn> finalizadoras = new ArrayList<>();
	}

	public static class FidelizCupomPromos {
		@XmlElement(name = "cupompromo")
		public List<FidelizCupomPromoIn> cupons = new ArrayList<>();
	}
}
