/*
 * Persisted setting for whether a merchandise accepts quantity multiplication: not at all, freely,
 * or only with authentication. fromCodigo reads the stored code back.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum MercadoriaMultiplicacaoTipo implements EnumPersistente {
	INATIVO(0, "Não aceita multiplicação"),
	ATIVO(1, "Aceita multiplicação"),
	ATIVOAUTENTICACAO(2, "Aceita multiplicação com autenticação");

	private final int codigo;
	private final String descricao;

	private MercadoriaMultiplicacaoTipo(int codigo, String descricao) {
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
	public static MercadoriaMultiplicacaoTipo fromCodigo(int codigo) {
		// Codes 0 to 2 map to the three constants in order. Any other value, such as 3, returns
		// null.
		for (MercadoriaMultiplicacaoTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
