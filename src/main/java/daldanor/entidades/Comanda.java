/*
 * A comanda record with a numeric code, an active flag and its store, which is kept as lojaId plus
 * a transient Loja that getLoja loads on demand through LojaDao.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

public class Comanda extends Entity<Integer> {
	private static final long serialVersionUID = -6907145164057095462L;

	private long codigo;
	private int lojaId;
	private transient Loja loja;
	private boolean ativo;

	public long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}

	public Loja getLoja() {
		if (loja == null || loja.getId() != lojaId) {
			// Reloads when nothing is cached or setLojaId moved the id; going through setLoja
			// means a lookup that yields null also resets lojaId to 0.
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

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
}
