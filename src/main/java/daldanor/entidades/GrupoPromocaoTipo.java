/*
 * Persisted kinds of promotion group, each with a numeric code and a display text. fromCodigo
 * turns a stored code back into a constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum GrupoPromocaoTipo implements EnumPersistente {
	LEVE_X_PAGUE_Y(1, "Leve X pague Y"),
	DESCONTO_A_PARTIR_DE(2, "Desconto a partir de"),
	DESCONTO_ESCALONADO(3, "Desconto escalonado"),
	A_CADA_X_LEVE_Y(4, "A cada X leve Y");

	private final int codigo;
	private final String descricao;

	private GrupoPromocaoTipo(int codigo, String descricao) {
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
	public static GrupoPromocaoTipo fromCodigo(int codigo) {
		// Linear scan of the four constants. For example, fromCodigo(3) gives DESCONTO_ESCALONADO,
		// and a code outside 1 to 4 falls through to null.
		for (GrupoPromocaoTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
