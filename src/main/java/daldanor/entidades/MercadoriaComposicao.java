/*
 * One child in a composed merchandise, linking a parent and a child merchandise by id, each with a
 * lazily loaded cache. It also answers the per-store price of the child from a price list that is
 * either injected or read once on demand.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.MercadoriaDao;

import java.util.List;

/**
 * Child merchandise of a composed merchandise (mercadoriaPai).
 */
public class MercadoriaComposicao extends Entity<Integer> {
	private static final long serialVersionUID = -6907145164057095462L;

	private int mercadoriaPaiId;
	private transient Mercadoria mercadoriaPai;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;
	/**
	 * A null list means not loaded yet. Once set, even to an empty list, it is never reloaded, so
	 * an empty list makes every getPreco return null.
	 */
	private transient List<MercadoriaComposicaoPreco> precos;

	public Mercadoria getMercadoriaPai() {
		if (mercadoriaPai == null || mercadoriaPai.getId() != mercadoriaPaiId) {
			setMercadoriaPai(Dao.getDao(MercadoriaDao.class).find(mercadoriaPaiId));
		}
		return mercadoriaPai;
	}

	public void setMercadoriaPai(Mercadoria mercadoriaPai) {
		this.mercadoriaPaiId = mercadoriaPai != null ? mercadoriaPai.getId() : 0;
		this.mercadoriaPai = mercadoriaPai;
	}

	public int getMercadoriaPaiId() {
		return mercadoriaPaiId;
	}

	public void setMercadoriaPaiId(int mercadoriaPaiId) {
		this.mercadoriaPaiId = mercadoriaPaiId;
	}

	public Mercadoria getMercadoria() {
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

	/**
	 * Prices are the ones MercadoriaComposicaoDao loaded with the composition; without them, the
	 * composition's rows for all stores are read once.
	 */
	public MercadoriaComposicaoPreco getPreco(Loja loja) {
		// The lazy read happens only on the first call, and later calls reuse the same list for
		// any store.
		if (precos == null) {
			// The entity's own id is concatenated into the filter. The "order by id" applies only
			// to this read, not to lists injected through setPrecos.
			precos = Dao.getDao(MercadoriaComposicaoPrecoDao.class).list("mercadoriaComposicaoId = " + id + " order by id");
		}
		// The first row whose lojaId equals the store's id wins. With rows of ids 4 and 9 for the
		// same store, the row with id 4 is returned when the list was read here.
		for (MercadoriaComposicaoPreco preco : precos) {
			if (preco.getLojaId() == loja.getId()) {
				return preco;
			}
		}
		// No row for the store yields null, which callers must check.
		return null;
	}

	/**
	 * The loader can hand over the prices read together with the composition, which avoids the
	 * per-composition query in getPreco.
	 */
	public void setPrecos(List<MercadoriaComposicaoPreco> precos) {
		this.precos = precos;
	}
}
