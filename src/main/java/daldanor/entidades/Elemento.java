/*
 * An element entity holding a description, a tipo, a mercadoria, a print sector and its child
 * elements. Related objects are stored as ids and loaded lazily through their DAOs, so the getters
 * may hit the database.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ElementoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.SetorImpressaoDao;

import java.util.List;

/**
 * Element of a composed sale item (a dish and its options). filhosId lists the child element ids
 * comma separated.
 */
public class Elemento extends Entity<Integer> {
	private static final long serialVersionUID = 6983885102923041804L;

	private String descricao;
	/**
	 * One of ElementoTipo GRUPO, ITEM or COMPLEMENTO, or null while unset.
	 */
	private ElementoTipo tipo;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;
	private String filhosId;
	private int setorImpressaoId;
	private transient SetorImpressao setorImpressao;
	/**
	 * Filled only by getFilhos.
	 */
	private transient List<Elemento> filhos;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public ElementoTipo getTipo() {
		return tipo;
	}

	public void setTipo(ElementoTipo tipo) {
		this.tipo = tipo;
	}

	public Mercadoria getMercadoria() {
		if (mercadoria == null || mercadoria.getId() != mercadoriaId) {
			// Reloads when nothing is cached or the id changed; a lookup that yields null resets
			// mercadoriaId to 0 through setMercadoria. getSetorImpressao follows the same rule.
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

	public String getFilhosId() {
		return filhosId;
	}

	public void setFilhosId(String filhosId) {
		// Does not clear a list that getFilhos has already loaded.
		this.filhosId = filhosId;
	}

	public SetorImpressao getSetorImpressao() {
		if (setorImpressao == null || setorImpressao.getId() != setorImpressaoId) {
			setSetorImpressao(Dao.getDao(SetorImpressaoDao.class).find(setorImpressaoId));
		}
		return setorImpressao;
	}

	public void setSetorImpressao(SetorImpressao setorImpressao) {
		this.setorImpressaoId = setorImpressao != null ? setorImpressao.getId() : 0;
		this.setorImpressao = setorImpressao;
	}

	public int getSetorImpressaoId() {
		return setorImpressaoId;
	}

	public void setSetorImpressaoId(int setorImpressaoId) {
		this.setorImpressaoId = setorImpressaoId;
	}

	/**
	 * Loaded once, ordered by id.
	 */
	public List<Elemento> getFilhos() {
		if (filhos == null) {
			// listByIds receives the raw filhosId text; the result is cached, and a later
			// setFilhosId does not refresh it.
			filhos = Dao.getDao(ElementoDao.class).listByIds(filhosId);
		}
		return filhos;
	}
}
