/*
 * Persistent tax regime, codes 1 to 3: Simples Nacional, Simples Nacional over its sublimit, and
 * the normal regime.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * codigo is the CRT of the fiscal documents.
 */
public enum RegimeTributarioTipo implements EnumPersistente {
	SIMPLES(1, "Simples Nacional"),
	SIMPLES_EXCESSO(2, "Simples Nacional - excesso de sublimite"),
	NORMAL(3, "Regime Normal");

	private final int codigo;
	private final String descricao;

	private RegimeTributarioTipo(int codigo, String descricao) {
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
	public static RegimeTributarioTipo fromCodigo(int codigo) {
		// A code outside 1 to 3, such as 0, gives null rather than a default regime.
		for (RegimeTributarioTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
