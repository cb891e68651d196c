/*
 * Fourteen constants declared without codes or descriptions, so only each one's name and ordinal
 * identify it.
 */
package daldanor.integracao.crm;

public enum CrmFinalizTipo {
	DINHEIRO,
	CARTAO_CREDITO,
	CARTAO_DEBITO,
	CHEQUE_VISTA,
	CHEQUE_PRE,
	CREDIARIO,
	VALE_ALIMENTACAO,
	VALEA_REFEICAO,
	VALEA_PRESENTE,
	VALEA_COMBUSTIVEL,
	OUTROS,
	CONTRAVALE,
	CARTEIRA_DIGITAL,
	PIX
}
