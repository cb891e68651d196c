/*
 * Outgoing sale summary with store, PDV, document and invoice numbers, operator, client code and
 * timestamp. It has setters only, so it is filled by its caller and read by nothing here.
 */
package daldanor.pdv.workflow.vos;

import java.util.List;

/**
 * Venda enviada aos serviços remotos; itens e finalizadoras só quando o evento pede venda_completa.
 */
public class PacoteVenda {

	private int codigoLoja;
	private int codigoPdv;
	/**
	 * Already formatted text; this class does no date conversion.
	 */
	private String dataHora;
	private int numDoc;
	private int numNF;
	/**
	 * A String, unlike the other int codes, so it can be null.
	 */
	private String codigoCliente;
	private int codigoOperador;
	/**
	 * Both lists stay null unless the caller sets them.
	 */
	private List<PacoteVendaItem> itens;
	private List<PacoteVendaFinaliz> finalizadoras;

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}

	public void setNumDoc(int numDoc) {
		this.numDoc = numDoc;
	}

	public void setNumNF(int numNF) {
		this.numNF = numNF;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public void setItens(List<PacoteVendaItem> itens) {
		this.itens = itens;
	}

	public void setFinalizadoras(List<PacoteVendaFinaliz> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}
}
