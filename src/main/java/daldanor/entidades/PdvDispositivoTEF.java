/*
 * Persistent TEF provider of a PDV device, stored by code in PdvDispositivo.modelo. Code 0 is
 * NENHUM, a real value that means no provider.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoTEF implements EnumPersistente {
	NENHUM(0, "Nenhum"),
	SITEF(1, "Sitef"),
	GETNET(2, "GetNet"),
	CIELO(3, "Cielo"),
	SAFRA(4, "Safra");

	private final int codigo;
	private final String descricao;

	private PdvDispositivoTEF(int codigo, String descricao) {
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
	public static PdvDispositivoTEF fromCodigo(int codigo) {
		// A stored 0, which preencheTipoReferencia writes for a null modeloTef, maps back to
		// NENHUM rather than null.
		for (PdvDispositivoTEF item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
