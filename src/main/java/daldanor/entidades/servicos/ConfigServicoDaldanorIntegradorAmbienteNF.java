/*
 * Maps the two fiscal document environments to the integer code and display text that
 * EnumPersistente persists. fromCodigo scans values() to turn a stored code back into a constant.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

/**
 * codigo is the tpAmb of the fiscal documents.
 */
public enum ConfigServicoDaldanorIntegradorAmbienteNF implements EnumPersistente {
	PRODUCAO(1, "Produção"),
	HOMOLOGACAO(2, "Homologação");

	private final int codigo;
	private final String descricao;

	private ConfigServicoDaldanorIntegradorAmbienteNF(int codigo, String descricao) {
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
	public static ConfigServicoDaldanorIntegradorAmbienteNF fromCodigo(int codigo) {
		// Linear scan: fromCodigo(2) returns HOMOLOGACAO, while 0 or 3 falls through to null, so
		// callers must handle null.
		for (ConfigServicoDaldanorIntegradorAmbienteNF item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
