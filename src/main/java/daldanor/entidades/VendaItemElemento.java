/*
 * Records one element used by a sale item: its quantity, unit value and total value, plus links to
 * the sale item and to the element. Each link is held as an id with a transient cached object.
 * Getters fetch through a DAO whenever the cached object is missing or its id no longer matches
 * the stored id. Setters write both the object and its id, using 0 for null.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ElementoDao;
import daldanor.daos.VendaItemDao;

public class VendaItemElemento extends Entity<Long> {

	private static final long serialVersionUID = -4197622763851723280L;
	private long vendaItemId;
	private transient VendaItem vendaItem;
	private int elementoId;
	private transient Elemento elemento;
	private int qtde;
	/**
	 * Stored exactly as set: nothing here derives it from qtde and valorUnitario.
	 */
	private double valorTotal;
	private double valorUnitario;
	
	public void setVendaItemId(long vendaItemId) {
		this.vendaItemId = vendaItemId;
	}

	/**
	 * Calling setVendaItemId with a different id makes the next call fetch that item instead of
	 * the cached one.
	 */
	public VendaItem getVendaItem() {
		if (vendaItem == null || vendaItem.getId() != vendaItemId)
			vendaItem = Dao.getDaoMov(VendaItemDao.class).find(vendaItemId);

		return vendaItem;
	}

	public void setVendaItem(VendaItem vendaItem) {
		vendaItemId = vendaItem == null ? 0 : vendaItem.getId();
		this.vendaItem = vendaItem;
	}

	public int getElementoId() {
		return elementoId;
	}

	public void setElementoId(int elementoId) {
		this.elementoId = elementoId;
	}

	/**
	 * The element is looked up through Dao.getDao, while the sale item above goes through
	 * Dao.getDaoMov.
	 */
	public Elemento getElemento() {
		if (elemento == null || elemento.getId() != elementoId)
			elemento = Dao.getDao(ElementoDao.class).find(elementoId);

		return elemento;
	}

	public void setElemento(Elemento elemento) {
		this.elementoId = elemento == null ? 0 : elemento.getId();
		this.elemento = elemento;
	}

	public int getQtde() {
		return qtde;
	}

	public void setQtde(int qtde) {
		this.qtde = qtde;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
}
