/*
 * Persistent enum of element kinds, stored by codigo 1 to 3 and read back through fromCodigo.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum ElementoTipo implements EnumPersistente {
	/**
	 * Codes start at 1, so 0 has no constant.
	 */
	GRUPO(1, "Grupo"),
	ITEM(2, "Item"),
	COMPLEMENTO(3, "Complemento");

	private final int codigo;
	private final String descricao;

	private ElementoTipo(int codigo, String descricao) {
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
	public static ElementoTipo fromCodigo(int codigo) {
		for (ElementoTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
