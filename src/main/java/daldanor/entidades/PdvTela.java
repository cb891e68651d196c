/*
 * Entity holding a named screen layout for one PDV. It is linked by pdvId, and the PDV object is
 * loaded lazily.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDao;

/**
 * Screen layout of a PDV; tela is its JSON.
 */
public class PdvTela extends Entity<Integer> {
	private static final long serialVersionUID = 8941522276725922151L;

	private int pdvId;
	private transient Pdv pdv;
	private String descricao;
	private String tela;

	/**
	 * Loads through PdvDao on first use, or when the cached PDV's id differs from pdvId, and
	 * caches the result through setPdv.
	 */
	public Pdv getPdv() {
		if (pdv == null || pdv.getId() != pdvId) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		return pdv;
	}

	/**
	 * A null PDV clears pdvId to 0.
	 */
	public void setPdv(Pdv pdv) {
		this.pdvId = pdv != null ? pdv.getId() : 0;
		this.pdv = pdv;
	}

	public int getPdvId() {
		return pdvId;
	}

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getTela() {
		return tela;
	}

	public void setTela(String tela) {
		this.tela = tela;
	}
}
