/*
 * Kinds of adjustment, each with a schema description. In JSON each travels by its constant name,
 * so that name, not the description, is what clients match.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Kinds of value adjustment on a sale item; the names follow the PDV's own complement types.
 */
@Schema(name = "TipoComplementoVendaItem")
public enum TipoCompVendaItemInt {
	/**
	 * Declaration order sets each constant's ordinal, so inserting a constant in the middle shifts
	 * the ordinal of every one after it.
	 */
	@Schema(description = "Desconto no item") DESCONTOITEM,
	@Schema(description = "Desconto no subtotal") DESCONTOSUBTOTAL,
	@Schema(description = "Acréscimo no item") ACRESCIMOITEM,
	@Schema(description = "Acréscimo no subtotal") ACRESCIMOSUBTOTAL,
	/**
	 * Named PACK while its description speaks of a promotion; the schema shows the description.
	 */
	@Schema(description = "Desconto promoção") DESCONTOPACK,
	@Schema(description = "Desconto CRM no item") DESCONTOCRMITEM,
	@Schema(description = "Desconto CRM no subtotal") DESCONTOCRMSUBTOTAL,
	@Schema(description = "Gorjeta") GORJETA,
	@Schema(description = "Desconto do pedido no subtotal") DESCONTOPEDIDOSUBTOTAL,
	@Schema(description = "Acréscimo do pedido no subtotal") ACRESCIMOPEDIDOSUBTOTAL,
	@Schema(description = "Comissão do vendedor") COMISSAOVENDEDOR,
	@Schema(description = "Desconto do pedido no item") DESCONTOPEDIDOSITEM,
	@Schema(description = "Acréscimo do pedido no item") ACRESCIMOPEDIDOSITEM,
	@Schema(description = "Desconto da finalizadora") DESCONTOFINALIZADORA,
	@Schema(description = "Acréscimo da finalizadora") ACRESCIMOFINALIZADORA,
	@Schema(description = "Desconto tabela da finalizadora") DESCONTOTABELAFINALIZADORA,
	@Schema(description = "Outros descontos no item") DESCONTOITEMOUTROS,
	@Schema(description = "Outros descontos no subtotal") DESCONTOOUTROSSUBTOTAL,
	@Schema(description = "Desconto tabela de preço") DESCONTOTABELAPRECOITEM,
	@Schema(description = "Taxa de entrega") TAXAENTREGA
}
