/*
 * Persistent enum of how a finalizadora controls sangria (not at all, by value or by percentage),
 * each stored by codigo 0 to 2.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum FinalizadoraModoSangria implements EnumPersistente {
	/**
	 * Code 0 is a real constant here, so fromCodigo(0) returns NAO_CONTROLA rather than null.
	 */
	NAO_CONTROLA(0, "Não controla"),
	VALOR(1, "Por valor"),
	PERCENTUAL(2, "Por percentual");

	private final int codigo;
	private final String descricao;

	private FinalizadoraModoSangria(int codigo, String descricao) {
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
	public static FinalizadoraModoSangria fromCodigo(int codigo) {
		for (FinalizadoraModoSangria item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
