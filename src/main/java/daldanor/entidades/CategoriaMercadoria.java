package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ElementoDao;
import daldanor.daos.MercadoriaDao;

/**
 * Node of the category tree shown on the screen. A node may register a merchandise, open an
 * element, or be a combo whose children are all registered. paiId is null at the root, and
 * lojasId and pdvsId are comma-separated id lists that restrict where the node shows.
 */
public class CategoriaMercadoria extends Entity<Integer> {
	private static final long serialVersionUID = 7553507098585928485L;

	private String descricao;
	private Integer paiId;
	private String lojasId;
	private String pdvsId;
	private boolean combo;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;
	private int elementoId;
	private transient Elemento elemento;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getPaiId() {
		return paiId;
	}

	public void setPaiId(Integer paiId) {
		this.paiId = paiId;
	}

	public String getLojasId() {
		return lojasId;
	}

	public void setLojasId(String lojasId) {
		this.lojasId = lojasId;
	}

	public String getPdvsId() {
		return pdvsId;
	}

	public void setPdvsId(String pdvsId) {
		this.pdvsId = pdvsId;
	}

	public boolean isCombo() {
		return combo;
	}

	public void setCombo(boolean combo) {
		this.combo = combo;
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

	public Elemento getElemento() {
		if (elemento == null || elemento.getId() != elementoId) {
			setElemento(Dao.getDao(ElementoDao.class).find(elementoId));
		}
		return elemento;
	}

	public void setElemento(Elemento elemento) {
		this.elementoId = elemento != null ? elemento.getId() : 0;
		this.elemento = elemento;
	}

	public int getElementoId() {
		return elementoId;
	}

	public void setElementoId(int elementoId) {
		this.elementoId = elementoId;
	}
}
