/*
 * Price (valor) of an element at a given store; both the element and the store are stored as ids
 * and loaded lazily through ElementoDao and LojaDao.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ElementoDao;
import daldanor.daos.LojaDao;

public class ElementoPreco extends Entity<Integer> {
	private static final long serialVersionUID = -158092847045414605L;

	private int elementoId;
	private transient Elemento elemento;
	private int lojaId;
	private transient Loja loja;
	/**
	 * A plain double; nothing here rounds it.
	 */
	private double valor;

	public Elemento getElemento() {
		if (elemento == null || elemento.getId() != elementoId) {
			// Reloads when nothing is cached or the id changed; a lookup that yields null resets
			// elementoId to 0 through setElemento, and getLoja does the same with lojaId.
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

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}
}
