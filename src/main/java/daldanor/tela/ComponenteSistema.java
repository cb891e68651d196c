package daldanor.tela;

/**
 * Papel de um componente do leiaute para o sistema (propriedade "sistema"): textos que o PDV
 * atualiza e colunas das listas de itens e de finalizadoras.
 */
public enum ComponenteSistema {

	DISPLAY,

	// colunas das listas
	GRID_ITEM,
	GRID_ITEM_ID,
	GRID_ITEM_STATUS,
	GRID_ITEM_CANCELAR,
	CODIGO_PRODUTO,
	DESCRICAO_PRODUTO,
	CODIGO_DESCRICAO_PRODUTO,
	QUANTIDADE,
	VALOR_UNITARIO_PRODUTO,
	VALOR_TOTAL_PRODUTO,
	DESCONTO_VALOR_PRODUTO,
	ACRESCIMO_VALOR_PRODUTO,
	VALOR_LIQUIDO_PRODUTO,
	DESCRICAO_FINALIZADORA,
	VALOR_FINALIZADORA,
	DESCONTO_VALOR_FINALIZADORA,
	ACRESCIMO_VALOR_FINALIZADORA,
	VALOR_LIQUIDO_FINALIZADORA,

	// totais da venda
	QTDE_ITENS,
	SUBTOTAL,
	DESCONTO_VENDA,
	ACRESCIMO_VENDA,
	TOTAL_VENDA,
	VALOR_PAGO,
	SALDO,
	TROCO,

	// cliente e contexto
	NOME_CLIENTE,
	CPF_CNPJ_NOTA,
	CPF_CNPJ_CLIENTE,
	SELF_AJUDA_FISCAL;

	/**
	 * Nome sem diferenciar maiúsculas; vazio ou desconhecido retorna null.
	 */
	public static ComponenteSistema fromNome(String nome) {
		for (ComponenteSistema c : values())
			if (c.name().equalsIgnoreCase(nome))
				return c;
		return null;
	}
}
