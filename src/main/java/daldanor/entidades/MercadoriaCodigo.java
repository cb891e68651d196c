/*
 * Extra barcode string attached to a merchandise. The merchandise is held as an id plus a
 * transient cache that is filled lazily from MercadoriaDao and reloaded when the id and the cached
 * object disagree.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;

/**
 * Additional barcode of a merchandise.
 */
public class MercadoriaCodigo extends Entity<Integer> {
	private static final long serialVersionUID = 2806351219169253942L;

	private String codigo;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Mercadoria getMercadoria() {
		// A mismatch between the id and the cache, caused for example by a direct setMercadoriaId
		// call, triggers a new find. A null result is cached as well and resets mercadoriaId to 0.
		if (mercadoria == null || mercadoria.getId() != mercadoriaId) {
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		}
		return mercadoria;
	}

	public void setMercadoria(Mercadoria mercadoria) {
		this.mercadoriaId = mercadoria != null ? mercadoria.getId() : 0;
		this.mercadoria = mercadoria;
	}

	public int getMercadoriaId() {
		return mercadoriaId;
	}

	public void setMercadoriaId(int mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
	}
}
