/*
 * Persisted three-level setting: not asked for, optional, or required. The codes are 0 to 2, and
 * fromCodigo reads them back.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum Solicita implements EnumPersistente {
	NAO(0, "Não solicita"),
	OPCIONAL(1, "Opcional"),
	OBRIGATORIO(2, "Obrigatório");

	private final int codigo;
	private final String descricao;

	private Solicita(int codigo, String descricao) {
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
	public static Solicita fromCodigo(int codigo) {
		// Linear scan over the three constants.
		for (Solicita item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
