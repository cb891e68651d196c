/*
 * Persisted user role (operator, authorizer or salesperson) with codes 1 to 3.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum UsuarioTipo implements EnumPersistente {
	OPERADOR(1, "Operador"),
	AUTORIZADOR(2, "Autorizador"),
	VENDEDOR(3, "Vendedor");

	private final int codigo;
	private final String descricao;

	private UsuarioTipo(int codigo, String descricao) {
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
	public static UsuarioTipo fromCodigo(int codigo) {
		// Linear scan; any other code gives null.
		for (UsuarioTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
