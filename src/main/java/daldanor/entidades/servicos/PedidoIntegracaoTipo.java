/*
 * Persists the order integration type as an integer code with display text through
 * EnumPersistente, and resolves stored codes back with fromCodigo.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

public enum PedidoIntegracaoTipo implements EnumPersistente {
	ARQUIVO(1, "Arquivo texto");

	private final int codigo;
	private final String descricao;

	private PedidoIntegracaoTipo(int codigo, String descricao) {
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
	public static PedidoIntegracaoTipo fromCodigo(int codigo) {
		// With a single constant, only 1 resolves; every other code, including 0 from an unset
		// int, returns null.
		for (PedidoIntegracaoTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
