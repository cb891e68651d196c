/*
 * Persists the SiTef connection mode as an integer code with display text through EnumPersistente,
 * and resolves stored codes back with fromCodigo.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

public enum SitefTipoConexao implements EnumPersistente {
	LOCAL(1, "Local"),
	SERVIDOR(2, "Servidor");

	private final int codigo;
	private final String descricao;

	private SitefTipoConexao(int codigo, String descricao) {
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
	public static SitefTipoConexao fromCodigo(int codigo) {
		// Only 1 (LOCAL) and 2 (SERVIDOR) resolve; any other code, including 0 from an unset int,
		// returns null.
		for (SitefTipoConexao item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
