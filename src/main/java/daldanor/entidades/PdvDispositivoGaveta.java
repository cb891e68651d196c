/*
 * Persistent cash drawer model, stored by code in PdvDispositivo.modelo: 1 for the standard
 * drawer, 2 for a drawer with a sensor.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoGaveta implements EnumPersistente {
	PADRAO(1, "Padrão"),
	BEMATECHCOMSENSOR(2, "Bematech com sensor");

	private final int codigo;
	private final String descricao;

	private PdvDispositivoGaveta(int codigo, String descricao) {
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
	public static PdvDispositivoGaveta fromCodigo(int codigo) {
		// Unknown codes give null. This includes the 0 that preencheTipoReferencia writes for a
		// missing model.
		for (PdvDispositivoGaveta item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
