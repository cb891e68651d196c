package daldanor.entidades;

/**
 * States of a row of the item grid, used to pick its style and its buttons.
 */
public enum TipoStatus {
	ITEM_CANCELADO,
	ITEM_PROMOCAO_OFERTA,
	ITEM_COMPOSICAO_PAI,
	ITEM_COMPOSICAO_FILHO;
}
