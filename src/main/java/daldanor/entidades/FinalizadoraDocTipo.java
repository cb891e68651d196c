/*
 * Catalogue of the documents that can be attached to a payment; each constant has a stored numeric
 * codigo, a label and the TipoDado of its value. Codes fall into ranges: 1 to 10 for customer,
 * cheque and installment data, 20 to 35 for TEF transaction data, and 40 to 42 for contra-vale
 * data.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Kinds of document a payment carries. tipoDado tells how the value is asked for, stored and printed.
 */
public enum FinalizadoraDocTipo implements EnumPersistente {
	CPF(1, "CPF", TipoDado.CPF),
	CNPJ(2, "CNPJ", TipoDado.CNPJ),
	CPF_CNPJ(3, "CPF/CNPJ", TipoDado.CPF_CNPJ),
	BANCO(4, "Banco", TipoDado.BANCO),
	AGENCIA(5, "Agência", TipoDado.AGENCIA),
	CONTA(6, "Conta", TipoDado.CONTA),
	NUMERO_CHEQUE(7, "Número do cheque", TipoDado.NUMERO_CHEQUE),
	/**
	 * Has the same TipoDado as CPF_CNPJ but its own code, so the cheque holder's document stays
	 * apart from the customer's; isCpfOuCnpj still counts it.
	 */
	CPF_CHEQUE(8, "CPF/CNPJ do cheque", TipoDado.CPF_CNPJ),
	CMC7(9, "CMC7", TipoDado.CMC7),
	PARCELAS(10, "Parcelas", TipoDado.INTEIRO),
	TEF_NSU(20, "NSU", TipoDado.TEXTO),
	TEF_NSU_HOST(21, "NSU host", TipoDado.TEXTO),
	TEF_COD_AUT(22, "Código de autorização", TipoDado.TEXTO),
	TEF_REDE(23, "Rede", TipoDado.TEXTO),
	TEF_BANDEIRA(24, "Bandeira", TipoDado.TEXTO),
	TEF_CODIGO_BANDEIRA(25, "Código da bandeira", TipoDado.TEXTO),
	TEF_BIN(26, "BIN do cartão", TipoDado.TEXTO),
	TEF_VIA1(27, "Via do estabelecimento", TipoDado.TEXTO),
	TEF_VIA2(28, "Via do cliente", TipoDado.TEXTO),
	TEF_DADOS_COMPLEMENTARES(29, "Dados complementares", TipoDado.TEXTO),
	TEF_CONFIRMACAO_TRANSACOES(30, "Confirmação da transação", TipoDado.TEXTO),
	TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES(31, "Confirmação do cancelamento", TipoDado.TEXTO),
	/**
	 * Uses INTEIRO, unlike the other TEF entries, most of which hold text.
	 */
	TEF_PENDENCIA(32, "Pendência", TipoDado.INTEIRO),
	TEF_COD_CREDENCIADORA_SAT(33, "Código da credenciadora (S@T)", TipoDado.TEXTO),
	/**
	 * Written by FinalizadoraValor.setCredenciadoraTEF from the acquirer matched to the
	 * transaction.
	 */
	TEF_CNPJ_CREDENCIADORA_NFCE(34, "CNPJ da credenciadora (NFC-e)", TipoDado.CNPJ),
	TEF_BANDEIRA_NFCE(35, "Bandeira (NFC-e)", TipoDado.TEXTO),
	CONTRA_VALE_CODIGO(40, "Código do contra-vale", TipoDado.TEXTO),
	CONTRA_VALE_CPF_CNPJ(41, "CPF/CNPJ do contra-vale", TipoDado.CPF_CNPJ),
	CONTRA_VALE_EXPIRACAO(42, "Expiração do contra-vale", TipoDado.DATA);

	private final int codigo;
	private final String descricao;
	private final TipoDado tipoDado;

	private FinalizadoraDocTipo(int codigo, String descricao, TipoDado tipoDado) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.tipoDado = tipoDado;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static FinalizadoraDocTipo fromCodigo(int codigo) {
		for (FinalizadoraDocTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}

	public TipoDado getTipoDado() {
		return tipoDado;
	}

	/**
	 * True for the documents that hold a CPF or CNPJ of the customer.
	 */
	public boolean isCpfOuCnpj() {
		// CONTRA_VALE_CPF_CNPJ and TEF_CNPJ_CREDENCIADORA_NFCE also carry CPF or CNPJ data but are
		// not counted here.
		return this == CPF || this == CNPJ || this == CPF_CNPJ || this == CPF_CHEQUE;
	}
}
