package daldanor.integracao.crm;

/**
 * Compared by identity in CrmVendaItemCompValor, so an unset value matches none of these
 * constants.
 */
public enum CrmVendaItemTipoAlteracaoMapper
{
	/**
	 * informa que o campo deve representar um desconto
	 */
	DESCONTO,
	/**
	 * informa que o campo deve representar um Acrescimo
	 */
	ACRESCIMO,
	/**
	 * informa que o campo não tem parâmetros, o desconto ou acrescimo irá assumir
	 */
	NAO_FAZ_NADA
}
