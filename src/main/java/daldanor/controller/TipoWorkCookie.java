/*
 * Plain set of named keys with no fields or methods; constants differ only by identity and order.
 */
package daldanor.controller;

public enum TipoWorkCookie {
	VOLTE_SEMPRE_COD_BLOQUEIO,
	
	
	CRM_UTIL_CUPOM_DESC_IDENT,
	CRM_IMP_CUPOM_FISCAL,
	
	CRM_CONTEXTO,
		
	CUPOM_VERDE_MSG_CUPOM,
	CUPOM_VERDE_QR_CODE,
	
	LANCHONETE_PERGUNTA_CONSUMO,
	
	CLIENTE_RETORNO_RETAG,
	
	
	APLICA_PACK_CRM_EXCLUSIVO,
	CRM_CLIENTE_RETORNO_EMAILS;
	
	
}
