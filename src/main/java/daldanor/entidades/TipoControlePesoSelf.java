/*
 * Persisted weight-control mode of a self-checkout, with codes 1 to 3.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoControlePesoSelf implements EnumPersistente {
	CONTROLA(1, "Controla peso"),
	NAO_CONTROLA(2, "Não controla peso"),
	NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO(3, "Não controla peso, não usa balança e solicita liberação");

	private final int codigo;
	private final String descricao;

	private TipoControlePesoSelf(int codigo, String descricao) {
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
	public static TipoControlePesoSelf fromCodigo(int codigo) {
		// Scans the three constants; a stored value outside 1 to 3 reads back as null, not as a
		// default mode.
		for (TipoControlePesoSelf item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
