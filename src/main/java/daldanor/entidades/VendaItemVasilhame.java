/*
 * Links a sale item to a container item and records how many units were used. Both links are kept
 * as an id plus a transient object that is fetched on demand. Fetched results go back through the
 * setters, so the id always follows whatever the DAO returned.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VasilhameItemDao;
import daldanor.daos.VendaItemDao;

public class VendaItemVasilhame extends Entity<Long> {

	private static final long serialVersionUID = -2886011706209297420L;
	private long vendaItemId;
	private transient VendaItem vendaItem;
	private int vasilhameItemId;
	private transient VasilhameItem vasilhameItem;
	private int qtdeUtilizada;


	public void setVendaItemId(long vendaItemId) {
		this.vendaItemId = vendaItemId;
	}

	/**
	 * Routes the DAO result through setVendaItem. If find returns null for id 7, vendaItemId
	 * becomes 0, and later calls then look up id 0.
	 */
	public VendaItem getVendaItem() {
		if (vendaItem == null || vendaItem.getId() != vendaItemId)
			setVendaItem(Dao.getDaoMov(VendaItemDao.class).find(vendaItemId));

		return vendaItem;
	}

	public void setVendaItem(VendaItem vendaItem) {
		this.vendaItem = vendaItem;
		if (vendaItem != null)
			this.vendaItemId = vendaItem.getId();
		else
			this.vendaItemId = 0;
	}

	public void setVasilhameItemId(int vasilhameItemId) {
		this.vasilhameItemId = vasilhameItemId;
	}
	
	/**
	 * Same pattern as getVendaItem: a null result from find resets vasilhameItemId to 0.
	 */
	public VasilhameItem getVasilhameItem() {
		if (vasilhameItem == null || vasilhameItem.getId() != vasilhameItemId)
			setVasilhameItem(Dao.getDao(VasilhameItemDao.class).find(vasilhameItemId));

		return vasilhameItem;
	}

	public void setVasilhameItem(VasilhameItem vasilhameItem) {
		this.vasilhameItem = vasilhameItem;
		if (vasilhameItem != null)
			this.vasilhameItemId = vasilhameItem.getId();
		else
			this.vasilhameItemId = 0;
	}

	public int getQtdeUtilizada() {
		return qtdeUtilizada;
	}

	public void setQtdeUtilizada(int qtdeUtilizada) {
		this.qtdeUtilizada = qtdeUtilizada;
	}

	/**
	 * Returns the stored id without loading the container item.
	 */
	public int getVasilhameItemId() {
		return vasilhameItemId;
	}
}
