/*
 * Maps the two fiscal document models to the persistent integer code and display text required by
 * EnumPersistente. fromCodigo turns a stored model number back into a constant.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

/**
 * codigo is the document model.
 */
public enum ConfigServicoDaldanorIntegradorTipoServicoNF implements EnumPersistente {
	NFCE(65, "NFC-e"),
	NFE(55, "NF-e");

	private final int codigo;
	private final String descricao;

	private ConfigServicoDaldanorIntegradorTipoServicoNF(int codigo, String descricao) {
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
	public static ConfigServicoDaldanorIntegradorTipoServicoNF fromCodigo(int codigo) {
		// fromCodigo(55) gives NFE and fromCodigo(65) gives NFCE; any other number, such as 59,
		// returns null.
		for (ConfigServicoDaldanorIntegradorTipoServicoNF item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
