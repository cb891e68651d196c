/*
 * Link entity that restricts a promotion to one store. The store is loaded lazily by lojaId.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

public class PromocaoLoja extends Entity<Integer> {
	private static final long serialVersionUID = -2572024171614735723L;

	private int promocaoId;
	private int lojaId;
	private transient Loja loja;

	public int getPromocaoId() {
		return promocaoId;
	}

	public void setPromocaoId(int promocaoId) {
		this.promocaoId = promocaoId;
	}

	/**
	 * Fetches through LojaDao when nothing is cached or the cached store's id differs from lojaId.
	 * setLoja(null) resets lojaId to 0.
	 */
	public Loja getLoja() {
		if (loja == null || loja.getId() != lojaId) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		this.lojaId = loja != null ? loja.getId() : 0;
		this.loja = loja;
	}

	public int getLojaId() {
		return lojaId;
	}

	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}
}
