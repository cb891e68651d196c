/*
 * Link row that ties one merchandise to one promotion group by their two integer ids. Neither side
 * is loaded or cached here, so callers look up the group and the merchandise themselves.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Merchandise of a promotion group.
 */
public class GrupoPromocaoItem extends Entity<Integer> {
	private static final long serialVersionUID = -2765670983550582840L;

	private int grupoPromocaoId;
	private int mercadoriaId;

	public int getGrupoPromocaoId() {
		return grupoPromocaoId;
	}

	public void setGrupoPromocaoId(int grupoPromocaoId) {
		this.grupoPromocaoId = grupoPromocaoId;
	}

	public int getMercadoriaId() {
		return mercadoriaId;
	}

	public void setMercadoriaId(int mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
	}
}
