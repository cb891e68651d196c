/*
 * Persisted kinds of synchronization entries, from sending sales and releases to the server up to
 * importing customers, merchandise and promotions. fromCodigo reads a stored code back into a
 * constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Kind of a queued synchronization entry; codes are stored in logSincronizacao.tipo.
 */
public enum LogSincronizacaoTipo implements EnumPersistente {
	/**
	 * These codes live in stored rows, so renumbering a constant would make existing rows map to a
	 * different kind or to null.
	 */
	SINC_VENDA_SERVIDOR(1, "Envio de venda ao servidor"),
	SINC_LIBERACAO(2, "Envio de liberação ao servidor"),
	COMUNICACAO_CRM(3, "Comunicação com o CRM"),
	CUPOM_VERDE(4, "Cupom Verde"),
	INTEGRACAO_IMP_CLIENTE(5, "Importação de clientes"),
	INTEGRACAO_IMP_MERCADORIA(6, "Importação de mercadorias"),
	INTEGRACAO_IMP_PROMOCAO(7, "Importação de promoções"),
	SINC_OUTRAS_OPERACOES(8, "Envio de outras operações ao servidor");

	private int codigo;
	private String descricao;

	private LogSincronizacaoTipo(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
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
	 * Linear scan over the eight constants. An unstored code such as 9 returns null, so callers
	 * must handle that case.
	 */
	public static LogSincronizacaoTipo fromCodigo(int codigo) {
		for (LogSincronizacaoTipo e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		return null;
	}
}
