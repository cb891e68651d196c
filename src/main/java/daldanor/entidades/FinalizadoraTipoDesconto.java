/*
 * Persistent enum of the discount a finalizadora applies (none, a percentage or a fixed value),
 * stored by codigo 0 to 2.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum FinalizadoraTipoDesconto implements EnumPersistente {
	/**
	 * Code 0 maps to NENHUM, so fromCodigo(0) returns a constant, not null.
	 */
	NENHUM(0, "Nenhum"),
	PERCENTUAL(1, "Percentual"),
	VALOR(2, "Valor");

	private final int codigo;
	private final String descricao;

	private FinalizadoraTipoDesconto(int codigo, String descricao) {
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
	public static FinalizadoraTipoDesconto fromCodigo(int codigo) {
		for (FinalizadoraTipoDesconto item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
