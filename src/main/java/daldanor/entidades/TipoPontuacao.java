/*
 * Persisted basis for awarding points: the sale value (code 1) or the value of a merchandise group
 * (code 2).
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoPontuacao implements EnumPersistente {
	VALOR_VENDA(1, "Valor da venda"),
	VALOR_GRUPO(2, "Valor do grupo de mercadorias");

	private final int codigo;
	private final String descricao;

	private TipoPontuacao(int codigo, String descricao) {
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
	 * Returns null for an unknown code.
	 */
	public static TipoPontuacao fromCodigo(int codigo) {
		// Gives null for any other code.
		for (TipoPontuacao item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
