/*
 * Persistent status of another operation, stored by code: 0 open, 1 closed, 2 cancelled. Each
 * constant carries a description that getDescricao returns.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum OutrasOperacoesSituacao implements EnumPersistente {
	ABERTA(0, "Aberta"),
	FECHADA(1, "Fechada"),
	CANCELADA(2, "Cancelada");

	private int codigo;
	private String descricao;

	private OutrasOperacoesSituacao(int codigo, String descricao) {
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
	 * Scans values() for the code. An unknown code such as 3 gives null, so callers must check the
	 * result.
	 */
	public static OutrasOperacoesSituacao fromCodigo(int codigo) {
		for (OutrasOperacoesSituacao e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		return null;
	}
}
