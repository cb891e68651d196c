/*
 * Marks a sale as having a pending item with the tax authority, holding only the sale's id and a
 * transient, lazily fetched sale object.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VendaDao;

public class VendaPendenciaSefaz extends Entity<Long> {

	private static final long serialVersionUID = -3344177967529028172L;
	private long vendaId;
	private transient Venda venda;

	public void setVendaId(long vendaId) {
		this.vendaId = vendaId;
	}

	/**
	 * Fetches when nothing is cached or the cached sale's id differs from vendaId.
	 */
	public Venda getVenda() {
		if (venda == null || venda.getId() != vendaId)
			venda = Dao.getDao(VendaDao.class).find(vendaId);

		return venda;
	}

	public void setVenda(Venda venda) {
		this.venda = venda;
		if (venda != null)
			vendaId = venda.getId();
		else
			vendaId = 0;
	}
}
