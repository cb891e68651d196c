/*
 * Links a cupom promocional, held by id only, to a mercadoria, which is kept as mercadoriaId plus
 * a transient Mercadoria that getMercadoria loads through MercadoriaDao.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;

public class CupomPromocionalMerc extends Entity<Integer> {
	private static final long serialVersionUID = -776448854689784673L;

	private int cupomPromocionalId;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;

	public int getCupomPromocionalId() {
		return cupomPromocionalId;
	}

	public void setCupomPromocionalId(int cupomPromocionalId) {
		this.cupomPromocionalId = cupomPromocionalId;
	}

	public Mercadoria getMercadoria() {
		if (mercadoria == null || mercadoria.getId() != mercadoriaId) {
			// Reloads when nothing is cached or the id changed; a lookup that yields null resets
			// mercadoriaId to 0 through setMercadoria.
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
