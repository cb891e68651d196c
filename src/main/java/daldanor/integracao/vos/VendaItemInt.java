/*
 * Describes one line of a sale: product codes, quantity, unit and total values, seller, price
 * table and fiscal data, plus lists of value complements and liberacoes. The accessors are plain.
 * The derived methods at the end scan complementosValor: one returns the first complement of a
 * type, one returns its valor or 0, and one sums those valores over several types, so adjustments
 * can be totalled by type.
 */
package daldanor.integracao.vos;

import daldanor.common.utils.Utils;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.beans.Transient;
import java.io.Serializable;
import java.util.List;

@Schema(name = "VendaItem")
public class VendaItemInt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Per the schema, zero marks a cancelled item, so numItem alone is not a unique key across
	 * cancelled lines.
	 */
	@Schema(description = "Posição fiscal do item dentro do cupom, para item cancelado virá zero", title = "N(3)", example = "2", minimum = "1")
	private int numItem;
	
	@Schema(description = "Indicador de item cancelado", title = "L")
	private boolean cancelado;

	@Schema(description = "Geralmente o gtin ou código digitado", title = "T(60)", maxLength = 60)
	private String codigoInformado;
	
	@Schema(description = "Código interno da mercadoria", title = "T(60)", maxLength = 60)
	private String codigoMercadoria;
	
	@Schema(description = "Gtin da mercadoria", title = "T(14)", maxLength = 14)
	private String gtin;
	
	/**
	 * Hidden is a Swagger documentation annotation: it removes the field from the OpenAPI
	 * description only, not from serialization.
	 */
	@Hidden
	private String descricaoMercadoria;
	
	@Schema(description = "Quantidade registrada do item", title = "N(15,3)", example = "2.35")
	private double qtde;
	
	/**
	 * This rule is not enforced: for valorLiquido 7.05 and qtde 3 the expected unit value is 2.35,
	 * but this class stores whatever is set.
	 */
	@Schema(description = "Valor unitário do item, deverá ser igual a valorTotal / qtde", title = "N(15,3)", example = "2.356")
	private double valorUnitario;
	
	@Schema(description = "Valor total líquido do item = (valorUnitario X qtde) - descontos acréscimos", title = "N(15,2)", example = "2.35")
	private double valorLiquido;
	
	@Schema(description = "Valor bruto do item", title = "N(15,2)", example = "2.35")
	private double valorBruto;
	
	/**
	 * Wrapper types on codigoVendedor, pedidoComanda and pesoConferido let an absent value be
	 * null, while primitives such as codigoTabelaPreco read as 0 when omitted.
	 */
	@Schema(description = "Código do vendedor", title = "N(9)", example = "2", minimum = "1")
	private Integer codigoVendedor;

	/**
	 * This reads as 0, not 1, when the JSON lacks it; the documented default of 1 must come from
	 * the sender.
	 */
	@Schema(description = "Código da tabela de preço utilizada na venda, o padrão é 1", title = "N(9)", example = "2", minimum = "1")
	private int codigoTabelaPreco;
	
	@Schema(description = "Indicador que mostra se a mercadoria foi vendida em oferta", title = "L")
	private boolean mercadoriaEmOferta;
	
	@Schema(description = "Se este item for de composição neste campo será informado o código interno da mercadoria pai", title = "T(60)", maxLength = 60)
	private String codigoComposicaoInformado;
	
	@Schema(description = "Número do pedido/comanda que gerou este item", title = "N(18)", example = "2", minimum = "1")
	private Long pedidoComanda;

	@Schema(description = "Peso conferido na balança de Self Checkout", title = "N(15,3)", example = "2.356")
	private Double pesoConferido;

	@Schema(description = "Dados fiscais do item vendido")
	private DadosFiscaisInt dadosFiscais;

	@Schema(description = "complementos de valores do item, sendo aplicados direto no item ou por rateio de valores sobre subtotal, podendo ser descontos, acréscimos, promoções, etc.")
	private List<VendaItemCompValorInt> complementosValor;
	
	@Schema(description = "liberações registrada sobre o item, de forma geral vem como autorização de descontos, cancelamento, etc.")
	private List<LiberacaoInt> liberacoes;	
	
	public int getNumItem() {
		return numItem;
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	public String getCodigoInformado() {
		return codigoInformado;
	}

	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}

	public String getCodigoMercadoria() {
		return codigoMercadoria;
	}

	public void setCodigoMercadoria(String codigoMercadoria) {
		this.codigoMercadoria = codigoMercadoria;
	}

	public String getGtin() {
		return gtin;
	}

	public void setGtin(String gtin) {
		this.gtin = gtin;
	}

	public String getDescricaoMercadoria() {
		return descricaoMercadoria;
	}

	public void setDescricaoMercadoria(String descricaoMercadoria) {
		this.descricaoMercadoria = descricaoMercadoria;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}

	public Integer getCodigoVendedor() {
		return codigoVendedor;
	}

	public void setCodigoVendedor(Integer codigoVendedor) {
		this.codigoVendedor = codigoVendedor;
	}

	public int getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}

	public void setCodigoTabelaPreco(int codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}

	public boolean isMercadoriaEmOferta() {
		return mercadoriaEmOferta;
	}

	public void setMercadoriaEmOferta(boolean mercadoriaEmOferta) {
		this.mercadoriaEmOferta = mercadoriaEmOferta;
	}

	public Long getPedidoComanda() {
		return pedidoComanda;
	}

	public void setPedidoComanda(Long pedidoComanda) {
		this.pedidoComanda = pedidoComanda;
	}

	public Double getPesoConferido() {
		return pesoConferido;
	}

	public void setPesoConferido(Double pesoConferido) {
		this.pesoConferido = pesoConferido;
	}

	public DadosFiscaisInt getDadosFiscais() {
		return dadosFiscais;
	}

	public void setDadosFiscais(DadosFiscaisInt dadosFiscais) {
		this.dadosFiscais = dadosFiscais;
	}

	public List<VendaItemCompValorInt> getComplementosValor() {
		return complementosValor;
	}

	public void setComplementosValor(List<VendaItemCompValorInt> complementosValor) {
		this.complementosValor = complementosValor;
	}

	public List<LiberacaoInt> getLiberacoes() {
		return liberacoes;
	}

	public void setLiberacoes(List<LiberacaoInt> liberacoes) {
		this.liberacoes = liberacoes;
	}

	public String getCodigoComposicaoInformado() {
		return codigoComposicaoInformado;
	}

	public void setCodigoComposicaoInformado(String codigoComposicaoInformado) {
		this.codigoComposicaoInformado = codigoComposicaoInformado;
	}
	
	/**
	 * Scans complementosValor linearly and returns the complement of the given type, or null.
	 */
	@Transient
	public VendaItemCompValorInt getComplemento(TipoCompVendaItemInt tipoComplemento) {
		// A null or empty list, as reported by Utils.nullOrEmpty, yields null without iterating.
		if (!Utils.nullOrEmpty(complementosValor)) {
			for (VendaItemCompValorInt cv : complementosValor) {
				// Uses reference comparison, and the first match wins: with two complements of one
				// type valued 1.00 and 0.50, only the 1.00 one is found.
				if (cv.getTipoComplemento() == tipoComplemento) {
					return cv;
				}
			}
		}
		return null;
	}
	
	@Transient
	public double getComplementoValor(TipoCompVendaItemInt tipoComplemento) {
		// Delegates to getComplemento, so only the first complement of the type counts toward the
		// result.
		VendaItemCompValorInt cp = getComplemento(tipoComplemento);
		if (cp != null ) {
			return cp.getValor();
		}
		// Returns zero when no complement of the type exists, so a missing complement and one with
		// valor 0 look the same to callers.
		return 0;
	}

	/**
	 * Adds the single-type lookup for each entry. The list must not be null, and an empty list
	 * gives 0. A type repeated in the list is counted again: the same type twice with valor 2.35
	 * gives 4.70.
	 */
	@Transient
	public double getComplementoValor(List<TipoCompVendaItemInt> tiposComplemento) {
		double valor = 0;
		for (TipoCompVendaItemInt tipoComplemento : tiposComplemento) {
			valor += getComplementoValor(tipoComplemento);
		}
		return valor;
	}

}
