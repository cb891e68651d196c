/*
 * Holds one value adjustment on a sale item: its type, amount, typed percentage, affected quantity
 * and promotion codes. VendaItemInt looks these up by tipoComplemento and adds up their valor
 * fields.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name = "VendaItemComplementoValor")
public class VendaItemCompValorInt implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * VendaItemInt.getComplemento compares this field with ==, so a lookup matches only the
	 * identical type object, and a null type matches only a null argument.
	 */
	@Schema(description = "Tipo do complemento")
	private TipoCompVendaItemInt tipoComplemento;

	@Schema(description = "Valor do complemento", title = "N(15,2)", example = "2.35")
	private double valor;
	
	/**
	 * Kept for reference only; nothing here derives valor from it or checks that the two agree.
	 */
	@Schema(description = "Percentual do complemento, o complemento em si é em valor, mas quando o operador informa descontos ou acréscimos em percentual é salvo também o percentual digitado", title = "N(5,2)", example = "2.35")
	private double percentual;
	
	@Schema(description = "Quantidade de mercadorias no item que receberam o complemento", title = "N(15,3)", example = "2.35")
	private double qtde;

	/**
	 * This is free text in the documented format of promotion code followed by promotion type; no
	 * parsing happens in this class.
	 */
	@Schema(description = "No formato “código da promoção”; “tipo da promoção”", title = "T")
	private String dadosComplementar;

	@Schema(description = "Código da promação por pack ou da promoção do CRM", title = "T")
	private String codigoComplemento;
	
	public TipoCompVendaItemInt getTipoComplemento() {
		return tipoComplemento;
	}

	public void setTipoComplemento(TipoCompVendaItemInt tipoComplemento) {
		this.tipoComplemento = tipoComplemento;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getPercentual() {
		return percentual;
	}

	public void setPercentual(double percentual) {
		this.percentual = percentual;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public String getDadosComplementar() {
		return dadosComplementar;
	}

	public void setDadosComplementar(String dadosComplementar) {
		this.dadosComplementar = dadosComplementar;
	}

	public String getCodigoComplemento() {
		return codigoComplemento;
	}

	public void setCodigoComplemento(String codigoComplemento) {
		this.codigoComplemento = codigoComplemento;
	}
	
}
