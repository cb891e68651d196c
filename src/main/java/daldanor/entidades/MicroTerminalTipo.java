/*
 * Persisted kinds of device attached to a micro terminal, with NENHUM at code 0 for no device.
 * fromCodigo reads stored codes back.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum MicroTerminalTipo implements EnumPersistente {
	NENHUM(0, "Nenhum"),
	LEITOR(1, "Leitor de código de barras"),
	BALANCA(2, "Balança"),
	IMPRESSORA(3, "Impressora");

	private final int codigo;
	private final String descricao;

	private MicroTerminalTipo(int codigo, String descricao) {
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
	public static MicroTerminalTipo fromCodigo(int codigo) {
		// Linear scan over the constants. For example, code 2 gives BALANCA and 4 gives null.
		for (MicroTerminalTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
