/*
 * Persistent type of a receipt, with a single constant, RECEBIMENTO_DIVERSO, code 1.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum RecebimentoTipo implements EnumPersistente {
	RECEBIMENTO_DIVERSO(1, "Recebimento diverso");

	private int codigo;
	private String descricao;

	private RecebimentoTipo(int codigo, String descricao) {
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
	 * With one constant, only code 1 gives a value and every other code gives null.
	 */
	public static RecebimentoTipo fromCodigo(int codigo) {
		for (RecebimentoTipo e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		return null;
	}
}
