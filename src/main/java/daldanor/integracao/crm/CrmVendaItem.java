/*
 * Holds one sale item as the CRM integration sees it. It carries the item's identification (code,
 * EAN, description, unit), its quantity, its gross, net, unit and discount values, the promotion
 * code and the compValor list. All values are stored as given, and nothing here computes one value
 * from another, so the code that fills and reads the item must keep them consistent. Because the
 * class is Serializable, serialization only succeeds if the CrmVendaItemCompValor entries are
 * serializable too.
 */
package daldanor.integracao.crm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sale item in the CRM view of a sale. index is the item's position in the sale's item list; the
 * CRM's answer carries the discount and promotion code for it.
 */
public class CrmVendaItem implements Serializable {

	/**
	 * Fixed at 1, so stored or transmitted instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int defaulting to 0, which is also the first position, so an index that was never
	 * set cannot be told apart from the first item.
	 */
	private int index;
	private String codigo;
	private String ean;
	private String descricaoMercadoria;
	private String siglaUnidadeMedida;
	private String codigoPromocao;
	/**
	 * The values are independent doubles with binary rounding; none is recalculated when another
	 * changes.
	 */
	private double qtde;
	private double valorBruto;
	private double valorLiquido;
	private double valorUnitario;
	private double valorDesconto;
	/**
	 * Starts as an empty ArrayList and has no setter, so callers add entries to the live list
	 * returned by getCompValor.
	 */
	private List<CrmVendaItemCompValor> compValor = new ArrayList<>();

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public String getDescricaoMercadoria() {
		return descricaoMercadoria;
	}

	public void setDescricaoMercadoria(String descricaoMercadoria) {
		this.descricaoMercadoria = descricaoMercadoria;
	}

	public String getSiglaUnidadeMedida() {
		return siglaUnidadeMedida;
	}

	public void setSiglaUnidadeMedida(String siglaUnidadeMedida) {
		this.siglaUnidadeMedida = siglaUnidadeMedida;
	}

	public String getCodigoPromocao() {
		return codigoPromocao;
	}

	public void setCodigoPromocao(String codigoPromocao) {
		this.codigoPromocao = codigoPromocao;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public List<CrmVendaItemCompValor> getCompValor() {
		return compValor;
	}
}
