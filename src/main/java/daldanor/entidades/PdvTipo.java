/*
 * Persistent kind of point of sale, stored by code: 1 PDV, 2 self checkout, 3 payment terminal, 4
 * snack bar.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvTipo implements EnumPersistente {
	PDV(1, "PDV"),
	SELF_CHECKOUT(2, "Self checkout"),
	TERMINAL_PAGAMENTO(3, "Terminal de pagamento"),
	LANCHONETE(4, "Lanchonete");

	private final int codigo;
	private final String descricao;

	private PdvTipo(int codigo, String descricao) {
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
	public static PdvTipo fromCodigo(int codigo) {
		// Scans values() in order. Codes outside 1 to 4, such as 0, give null.
		for (PdvTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
