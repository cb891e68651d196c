/*
 * Records a returnable-container entry with its time, operator and item list. The operator is
 * fetched by operadorId on demand. The items are loaded once through Dao.getDaoMov ordered by id,
 * or built in memory through addItem.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VasilhameItemDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Vasilhame extends Entity<Integer> {
	private static final long serialVersionUID = -4805403492970034342L;
	
	private Date dataHora;
	private int operadorId;
	private transient Usuario operador;
	private List<VasilhameItem> itens;
	
	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public int getOperadorId() {
		return operadorId;
	}

	public void setOperadorId(int operadorId) {
		this.operadorId = operadorId;
	}

	public Usuario getOperador() {
		// Reloads when no operator is cached or operadorId was changed to another id; a user that
		// is not found sets operadorId to 0.
		if(operador == null || this.operador.getId() != this.operadorId) {
			setOperador(Dao.getDao(UsuarioDao.class).find(operadorId));
		}
		return operador;
	}

	public void setOperador(Usuario operador) {
		this.operador = operador;
		if(operador != null) {
			this.operadorId = operador.getId();
		} else {
			this.operadorId = 0;
		}
	}

	public List<VasilhameItem> getItens() {
		if(this.itens == null) {
			// Queries only while itens is null. After the first load or any addItem, the list is
			// reused as it is.
			this.itens = Dao.getDaoMov(VasilhameItemDao.class).list("vasilhameId = " + this.id + " order by id");
		}
		return itens;
	}

	/**
	 * On a stored record, call getItens first: adding to a null list creates an empty one, so a
	 * later getItens will not load the stored items.
	 */
	public void addItem(VasilhameItem item) {
		if(this.itens == null) {
			this.itens = new ArrayList<>();
		}
		this.itens.add(item);
	}
	
	

}
