/*
 * Each constant pairs a readable description with a default held as text, so whoever reads a
 * setting must parse numbers and the 0/1 flags. Constants are grouped by the prefix before the
 * first underscore. Several entries take numeric codes, units or free text rather than flags, as
 * their descriptions note.
 */
package daldanor.entidades;

/**
 * PDV settings. The constant name is the key stored in configPdv.config; valorPadrao is used when
 * no row gives a value. Flags use "1" for true and "0" for false.
 */
public enum Configs {
	/**
	 * A number in text form: by default the code printed on the label has 5 digits.
	 */
	BAL_NUMERO_DIGITOS("Número de dígitos do código na etiqueta de balança", "5"),
	BAL_PESO_MAXIMO("Peso máximo (kg) sem liberação", "30"),
	/**
	 * 0 and 1 are the codes of EtiquetaTipo.PRECO and EtiquetaTipo.PESO.
	 */
	BAL_TIPO_ETIQUETA("Tipo da etiqueta de balança (0 preço, 1 peso)", "0"),

	DES_CRM_PROMOCAO("Permite desconto do CRM em item de promoção", "0"),
	DES_NAO_RATEIA_SUBTOTAL_CRM("Não rateia desconto no subtotal em item com desconto CRM", "0"),
	DES_NAO_RATEIA_SUBTOTAL_MANUAL("Não rateia desconto no subtotal em item com desconto manual", "0"),
	DES_NAO_RATEIA_SUBTOTAL_OFERTA("Não rateia desconto no subtotal em item em oferta", "0"),
	DES_NAO_RATEIA_SUBTOTAL_PROMOCAO("Não rateia desconto no subtotal em item de promoção", "0"),
	/**
	 * With a null default the setting has no value when no row supplies one, so readers must
	 * handle null here and on every other entry built with null.
	 */
	DES_PERCENTUAL_MAXIMO("Percentual máximo de desconto", null),
	DES_PROIBE_DESC_VALOR_SUBTOTAL("Proíbe desconto em valor no subtotal", "0"),

	EMAIL_DESTINATARIOS("Destinatários em cópia do e-mail", null),
	EMAIL_ENDERECOSMTP("Endereço SMTP", null),
	/**
	 * A code rather than a plain flag: the description names 1 for SSL, and the default is 0.
	 */
	EMAIL_MODO_SEGURANCA("Modo de segurança do e-mail (1 SSL)", "0"),
	EMAIL_PORTASSH("Porta SMTP", null),
	EMAIL_SENHASMTP("Senha SMTP", null),
	EMAIL_USUARIOSMTP("Usuário SMTP", null),

	FIS_DEDUZIR_ICMS_BASE_PISCONFINS("Deduz o ICMS da base de PIS/COFINS", "0"),
	/**
	 * Measured in minutes, while GER_TEMPO_INATIVIDADE and GER_TEMPO_ESPERA_AGUARD_RETORNO are in
	 * seconds; keep the units apart when comparing them.
	 */
	FIS_TEMPO_LIMITE_CANCELAMENTO("Tempo limite (minutos) para cancelamento da venda", "30"),

	GER_APENAS_VIA_CLIENTE("Imprime apenas a via do cliente do TEF", "0"),
	/**
	 * Not a flag: the default is 1, and the description names 2 for a discount on the item.
	 */
	GER_COMPORTAMENTO_TABELA_PRECO("Comportamento da tabela de preço (2 desconto no item)", "1"),
	GER_CONFIRMA_CANCEL_ITEM_COM_CODIGO("Confirma cancelamento de item pelo código", "0"),
	GER_DIALOGO_FINALIZADORA("Exibe diálogo de finalizadoras", "0"),
	GER_EXIBE_SEMPRE_DIALOGOS("Exibe sempre os diálogos", "0"),
	GER_IDENTIFICA_VENDEDOR("Identifica vendedor", "0"),
	GER_IMPRIMIR_TEXTO_OFERTA_ITEM("Imprime texto de oferta no item", "0"),
	GER_IMP_CODIGO_INTERNO_CUPOM("Imprime código interno no cupom", "0"),
	GER_IMP_COMPROVANTE_PACOTE("Imprime comprovante de pacote", "0"),
	/**
	 * A code, not a flag: per the description, 3 combines 1 (cancelled items) and 2 (discounted
	 * items).
	 */
	GER_IMP_ITENS_CANC_DESC("Imprime itens cancelados/com desconto (1 cancelados, 2 com desconto, 3 ambos)", "0"),
	GER_IMP_TEFVIA_FECHAMENTO("Imprime vias TEF no fechamento", "0"),
	GER_IMP_TEF_CUPOM("Imprime vias TEF com o cupom", "1"),
	GER_LIMITE_ITENS("Limite de itens no cupom", "500"),
	GER_MSG_AVISO_SANGRIA("Mensagem de aviso de sangria", "Efetue a sangria do caixa"),
	GER_MSG_BLOQUEIO_SANGRIA("Mensagem de bloqueio por sangria", "Limite de valor em caixa atingido, efetue a sangria"),
	GER_MSG_RODAPE_CUPOM("Mensagem do rodapé do cupom", null),
	GER_PAK_APLICA_TOTALIZACAO("Aplica promoções na totalização", "0"),
	GER_QTD_MAXIMA_MULTIPlICACAO_ITEM("Quantidade máxima na multiplicação de item", null),
	GER_REGISTRA_CAIXA_EM_UNIDADE("Registra caixa em unidades", "0"),
	GER_REMOVE_FINALIZ_CANCELAMENTO("Remove a finalizadora cancelada", "0"),
	GER_REMOVE_ITEM_CANCELAMENTO("Remove o item cancelado", "0"),
	GER_REMOVE_VENDA_CANCELAMENTO("Remove a venda cancelada", "0"),
	GER_SOLICITAR_RG_BEBIDAS("Solicita RG na venda de bebidas", "0"),
	GER_SOLICITA_CLIENTE_LOJA("Solicita cliente da loja", "0"),
	GER_SOLICITA_CONFIRMACAO_PESQUISA_PEDIDO("Solicita confirmação na pesquisa de pedido", "0"),
	GER_SOLICITA_DADOS_CANC_CUPOM("Solicita dados no cancelamento do cupom", "0"),
	GER_SOLICITA_DATA_MERCADORIA_MAIOR_IDADE("Solicita data de nascimento em mercadoria para maiores", "0"),
	GER_TEMPO_ESPERA_AGUARD_RETORNO("Tempo de espera (segundos) da mensagem de encerramento", "3"),
	GER_TEMPO_INATIVIDADE("Tempo de inatividade (segundos)", "0"),
	GER_UTILIZA_IMP_REDUZIDA_CUPOM("Utiliza impressão reduzida do cupom", "0"),
	GER_UTL_CRM_PEDIDO_PDV("Envia itens de pedido ao CRM", "0"),
	GER_UTL_DIALOGO_OP_FINALIZACAO_PDV("Utiliza diálogo de opções de finalização", "0"),
	GER_UTL_PACK_PEDIDO_PDV("Aplica promoções em itens de pedido", "0"),
	GER_VALOR_MAXIMO_CUPOM("Valor máximo do cupom", null),
	GER_VALOR_MAXIMO_ITEM("Valor máximo do item", null),
	GER_VALOR_MINIMO_CUPOM("Valor mínimo do cupom", null),

	IMP_ESPACAMENTO_LINHA_IMPRESSAO("Espaçamento de linha da impressão", "0"),
	IMP_QTDE_COLUNAS_IMPRESSAO("Quantidade de colunas da impressão", "48"),

	/**
	 * The description names codes 1 and 2; the default 0 is neither of them.
	 */
	LEITURA_DIGITACAO_PEDIDO_COMANDA("Dígito verificador do pedido/comanda (1 ignora, 2 módulo 10)", "0"),

	NFP_PERGUNTA_NOTA_ESTADO("Pergunta da nota do estado", null),
	/**
	 * Codes 2 and 3 choose when the document is asked for, at the start or at the end; the default
	 * 0 is neither.
	 */
	NFP_SOLICITAR_AUTO_CLIENTE("Solicita CPF/CNPJ da nota (2 no início, 3 no encerramento)", "0"),
	NFP_VALOR_OBRIGA_IDENTIFICACAO("Valor que obriga a identificação do cliente", null),

	PER_BLOQ_SUB_ITEM_COM_DESC("Permite desconto no subtotal com itens com desconto", "1"),
	PER_DESCONTO_MERCADORIA_OFERTA("Permite desconto em mercadoria em oferta", "1"),
	PER_DESCONTO_PROMOCAO("Permite desconto em venda com promoção", "1"),
	PER_DESCONTO_VENDA_COM_MERCADORIA_OFERTA("Permite desconto em venda com mercadoria em oferta", "1"),
	PER_NAO_ZERAR_ITEM_PACK("Não zera o item na promoção", "1"),
	PER_PAK_DESCONTO_PRODUTO_OFERTA("Permite promoção em produto em oferta", "1"),
	PER_REVENDER_ULTIMO_ITEM("Permite revender o último item", "1"),
	PER_VENDA_MERC_VENCIDA("Permite venda de mercadoria vencida", "0"),
	PER_VENDER_CONSULTANDO("Permite vender na consulta de mercadoria", "1"),

	SELF_IMPRESSAO_DESTAQUE_CUPOM("Imprime destaque no cupom do self", "0"),
	SELF_IMPRESSAO_DESTAQUE_CUPOM_PREFIXO("Prefixo do destaque no cupom do self", null),
	SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR("Self solicita liberação de mercadoria para maiores", "1"),
	SELF_TEMPO_ATIVO_MENSAGEM_MERCADORIA_CLIENTE("Tempo (segundos) da mensagem de mercadoria no self", "5"),
	/**
	 * Minutes, unlike GER_TEMPO_INATIVIDADE, which is in seconds.
	 */
	SELF_TEMPO_MAXIMO_INATIVIDADE("Tempo máximo (minutos) de inatividade do self", "0"),

	VAS_FLUXO_VASILHAME("Fluxo de vasilhame (1 não trata no item)", "0");

	/**
	 * Neither field is final, but no method changes them after construction.
	 */
	private String descricao;
	private String valorPadrao;

	private Configs(String descricao, String valorPadrao) {
		this.descricao = descricao;
		this.valorPadrao = valorPadrao;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getValorPadrao() {
		return valorPadrao;
	}
}
