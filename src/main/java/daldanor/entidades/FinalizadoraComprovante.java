/*
 * Persistent enum of the slip kinds a payment can print; each constant pairs a stored numeric
 * codigo with a display descricao, and fromCodigo turns a stored code back into a constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum FinalizadoraComprovante implements EnumPersistente {
	COMPROVANTE(1, "Comprovante"),
	RECONHECIMENTOCOMPRA(2, "Reconhecimento de compra");

	private final int codigo;
	private final String descricao;

	private FinalizadoraComprovante(int codigo, String descricao) {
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
	 * Returns null for an unknown code, as for 0: the payment prints no purchase slip.
	 */
	public static FinalizadoraComprovante fromCodigo(int codigo) {
		for (FinalizadoraComprovante item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
