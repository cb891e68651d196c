/*
 * Persistent behaviour mode of a PDV, stored as an int code: 1 for the standard flow, 2 for
 * pre-sale.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvComportamento implements EnumPersistente {
	PADRAO(1, "Padrão"),
	PRE_VENDA(2, "Pré-venda");

	private final int codigo;
	private final String descricao;

	private PdvComportamento(int codigo, String descricao) {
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
	public static PdvComportamento fromCodigo(int codigo) {
		// Scans values() in declaration order. The codes are unique, so the first match is the
		// only one.
		for (PdvComportamento item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
