/*
 * Persisted keyboard type, standard or Android, stored as codes 1 and 2. fromCodigo gives null for
 * any other value, including 0.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum Teclados implements EnumPersistente {
	PADRAO(1, "Teclado padrão"),
	ANDROID(2, "Android");

	private final int codigo;
	private final String descricao;

	private Teclados(int codigo, String descricao) {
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
	public static Teclados fromCodigo(int codigo) {
		for (Teclados item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
