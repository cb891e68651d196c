/*
 * Link entity that pairs a PDV with a finalizadora by their ids. Each object is loaded lazily and
 * cached beside its key.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.PdvDao;

/**
 * Payment method enabled on a PDV.
 */
public class PdvFinalizadora extends Entity<Integer> {
	private static final long serialVersionUID = -6120373630236679771L;

	private int pdvId;
	private transient Pdv pdv;
	private int finalizadoraId;
	private transient Finalizadora finalizadora;

	/**
	 * Reloads through PdvDao when nothing is cached or the cached id no longer equals pdvId.
	 */
	public Pdv getPdv() {
		if (pdv == null || pdv.getId() != pdvId) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		return pdv;
	}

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

	/**
	 * Uses the same pattern for the finalizadora. A mismatch, such as finalizadoraId set to 7
	 * while finalizadora 4 is cached, forces a FinalizadoraDao lookup.
	 */
	public Finalizadora getFinalizadora() {
		if (finalizadora == null || finalizadora.getId() != finalizadoraId) {
			setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
		}
		return finalizadora;
	}

	/**
	 * Setting null clears finalizadoraId to 0 along with the cache.
	 */
	public void setFinalizadora(Finalizadora finalizadora) {
		this.finalizadoraId = finalizadora != null ? finalizadora.getId() : 0;
		this.finalizadora = finalizadora;
	}

	public int getFinalizadoraId() {
		return finalizadoraId;
	}

	public void setFinalizadoraId(int finalizadoraId) {
		this.finalizadoraId = finalizadoraId;
	}
}
