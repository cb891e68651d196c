/*
 * Each complement kind carries its persisted code, a label, a sign and two flags, and every
 * predicate reads only those values. isDesconto, isAcrescimo and isNaoFazerNada split the kinds by
 * the sign of sinal. isSubTotal and isFinalizadora read the flags as given, and the two are
 * independent of each other.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Kinds of value complement of a sale item. Codes are persisted in vendaItemCompValor.tipoComplemento
 * (DESCONTOPACK is 5). Subtotal kinds are the shares of a sale-level adjustment spread over the items.
 */
public enum TipoCompVendaItem implements EnumPersistente {
	DESCONTOITEM(1, "Desconto no item", -1, false, false),
	DESCONTOSUBTOTAL(2, "Desconto no subtotal", -1, true, false),
	ACRESCIMOITEM(3, "Acréscimo no item", 1, false, false),
	ACRESCIMOSUBTOTAL(4, "Acréscimo no subtotal", 1, true, false),
	DESCONTOPACK(5, "Desconto promoção", -1, false, false),
	DESCONTOCRMITEM(6, "Desconto CRM no item", -1, false, false),
	DESCONTOCRMSUBTOTAL(7, "Desconto CRM no subtotal", -1, true, false),
	/**
	 * Sign 0: neither isDesconto nor isAcrescimo holds, only isNaoFazerNada; COMISSAOVENDEDOR
	 * behaves the same.
	 */
	GORJETA(8, "Gorjeta", 0, false, false),
	DESCONTOPEDIDOSUBTOTAL(9, "Desconto do pedido no subtotal", -1, true, false),
	ACRESCIMOPEDIDOSUBTOTAL(10, "Acréscimo do pedido no subtotal", 1, true, false),
	COMISSAOVENDEDOR(11, "Comissão do vendedor", 0, false, false),
	DESCONTOPEDIDOSITEM(12, "Desconto do pedido no item", -1, false, false),
	ACRESCIMOPEDIDOSITEM(13, "Acréscimo do pedido no item", 1, false, false),
	/**
	 * Both flags hold here and on 15. DESCONTOTABELAFINALIZADORA (16) is tied to a finalizadora
	 * without being a subtotal kind.
	 */
	DESCONTOFINALIZADORA(14, "Desconto da finalizadora", -1, true, true),
	ACRESCIMOFINALIZADORA(15, "Acréscimo da finalizadora", 1, true, true),
	DESCONTOTABELAFINALIZADORA(16, "Desconto tabela da finalizadora", -1, false, true),
	DESCONTOITEMOUTROS(17, "Outros descontos no item", -1, false, false),
	DESCONTOOUTROSSUBTOTAL(18, "Outros descontos no subtotal", -1, true, false),
	DESCONTOTABELAPRECOITEM(19, "Desconto tabela de preço", -1, false, false),
	/**
	 * A surcharge (sign 1) on the subtotal that is not tied to a finalizadora.
	 */
	TAXAENTREGA(20, "Taxa de entrega", 1, true, false);

	private int codigo;
	private String descricao;
	/** -1 reduces the item value, 1 adds to it, 0 is informative only. */
	private int sinal;
	/**
	 * True for the kinds applied to the whole sale rather than to one item.
	 */
	private boolean subTotal;
	/**
	 * True for codes 14, 15 and 16 only.
	 */
	private boolean finalizadora;

	private TipoCompVendaItem(int codigo, String descricao, int sinal, boolean subTotal, boolean finalizadora) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.sinal = sinal;
		this.subTotal = subTotal;
		this.finalizadora = finalizadora;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public boolean isDesconto() {
		// Example: DESCONTOPACK has sinal -1, so isDesconto is true and isAcrescimo false.
		return sinal < 0;
	}

	public boolean isAcrescimo() {
		return sinal > 0;
	}

	public boolean isNaoFazerNada() {
		return sinal == 0;
	}

	public boolean isSubTotal() {
		return subTotal;
	}

	public boolean isFinalizadora() {
		return finalizadora;
	}

	public static TipoCompVendaItem fromCodigo(int codigo) {
		for (TipoCompVendaItem e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		// Unknown codes, 0 included, give null.
		return null;
	}
}
