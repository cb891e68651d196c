/*
 * Entity for the daily sales record of one PDV: sale and item counts, money totals and two child
 * lists read through their DAOs. The PDV is held by pdvId and fetched lazily through PdvDao. The
 * child lists are lazy too: a record with no id gets fresh empty lists, while a stored one loads
 * its rows by registroDiarioId. setItens and setValores replace either list outright, so a caller
 * can fill a new record in memory before it is saved.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDao;
import daldanor.daos.RegistroDiarioFinalizadoraDao;
import daldanor.daos.RegistroDiarioItemDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Daily summary of the sales of a PDV. Closed sales give the totals; sales cancelled after closing
 * and sales cancelled while open are counted apart ("Aberto" fields). Item cancellations are split
 * by the state of their sale. itens are the tax totalizers and valores the payments by finalizadora.
 */
public class RegistroDiario extends Entity<Integer> {

	private static final long serialVersionUID = 2604128772915004466L;
	/**
	 * Stored key of the PDV. getPdv compares it with the cached object's id to decide whether to
	 * reload.
	 */
	private int pdvId;
	/**
	 * Transient cache for pdvId, not serialized with the record.
	 */
	private transient Pdv pdv;
	private Date data;
	/**
	 * Counts of sales and items are ints. The matching vr fields hold their money totals as
	 * doubles.
	 */
	private int qtdeVenda;
	private int qtdeVendaCancelada;
	private int qtdeVendaCanceladaAberto;
	private int qtdeVendaDesconto;
	private int qtdeItem;
	private int qtdeItemCancelado;
	private int qtdeItemDesconto;
	private double vrTotalVendaBruta;
	private double vrTotalVendaLiquida;
	private double vrTotalVendaDesconto;
	private double vrTotalVendaAcrescimo;
	private double vrTotalVendaCancelada;
	private double vrTotalVendaCanceladaAberto;
	private double vrTotalItemDesconto;
	private double vrTotalItemAcrescimo;
	private double vrTotalItemCancVendaEncerrada;
	private double vrTotalItemCancVendaCancelada;
	private double vrItemCanceladoAberto;
	/**
	 * Not marked transient, unlike pdv, so Java serialization includes these lists.
	 */
	private List<RegistroDiarioItem> itens;
	private List<RegistroDiarioFinalizadora> valores;

	/**
	 * Changes only the key. A cached PDV with another id is replaced on the next getPdv.
	 */
	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	/**
	 * Reloads through PdvDao when nothing is cached or the ids differ. For example, setPdvId(9)
	 * while PDV 2 is cached triggers find(9).
	 */
	public Pdv getPdv() {
		if (pdv == null || pdv.getId() != pdvId) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		return pdv;
	}

	/**
	 * Keeps key and cache together. A null PDV sets pdvId to 0.
	 */
	public void setPdv(Pdv pdv) {
		this.pdvId = pdv != null ? pdv.getId() : 0;
		this.pdv = pdv;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getQtdeVenda() {
		return qtdeVenda;
	}

	public void setQtdeVenda(int qtdeVenda) {
		this.qtdeVenda = qtdeVenda;
	}

	public int getQtdeVendaCancelada() {
		return qtdeVendaCancelada;
	}

	public void setQtdeVendaCancelada(int qtdeVendaCancelada) {
		this.qtdeVendaCancelada = qtdeVendaCancelada;
	}

	public int getQtdeVendaCanceladaAberto() {
		return qtdeVendaCanceladaAberto;
	}

	public void setQtdeVendaCanceladaAberto(int qtdeVendaCanceladaAberto) {
		this.qtdeVendaCanceladaAberto = qtdeVendaCanceladaAberto;
	}

	public int getQtdeVendaDesconto() {
		return qtdeVendaDesconto;
	}

	public void setQtdeVendaDesconto(int qtdeVendaDesconto) {
		this.qtdeVendaDesconto = qtdeVendaDesconto;
	}

	public int getQtdeItem() {
		return qtdeItem;
	}

	public void setQtdeItem(int qtdeItem) {
		this.qtdeItem = qtdeItem;
	}

	public int getQtdeItemCancelado() {
		return qtdeItemCancelado;
	}

	public void setQtdeItemCancelado(int qtdeItemCancelado) {
		this.qtdeItemCancelado = qtdeItemCancelado;
	}

	public int getQtdeItemDesconto() {
		return qtdeItemDesconto;
	}

	public void setQtdeItemDesconto(int qtdeItemDesconto) {
		this.qtdeItemDesconto = qtdeItemDesconto;
	}

	public double getVrTotalVendaBruta() {
		return vrTotalVendaBruta;
	}

	public void setVrTotalVendaBruta(double vrTotalVendaBruta) {
		this.vrTotalVendaBruta = vrTotalVendaBruta;
	}

	public double getVrTotalVendaLiquida() {
		return vrTotalVendaLiquida;
	}

	public void setVrTotalVendaLiquida(double vrTotalVendaLiquida) {
		this.vrTotalVendaLiquida = vrTotalVendaLiquida;
	}

	public double getVrTotalVendaDesconto() {
		return vrTotalVendaDesconto;
	}

	public void setVrTotalVendaDesconto(double vrTotalVendaDesconto) {
		this.vrTotalVendaDesconto = vrTotalVendaDesconto;
	}

	public double getVrTotalVendaAcrescimo() {
		return vrTotalVendaAcrescimo;
	}

	public void setVrTotalVendaAcrescimo(double vrTotalVendaAcrescimo) {
		this.vrTotalVendaAcrescimo = vrTotalVendaAcrescimo;
	}

	public double getVrTotalVendaCancelada() {
		return vrTotalVendaCancelada;
	}

	public void setVrTotalVendaCancelada(double vrTotalVendaCancelada) {
		this.vrTotalVendaCancelada = vrTotalVendaCancelada;
	}

	public double getVrTotalVendaCanceladaAberto() {
		return vrTotalVendaCanceladaAberto;
	}

	public void setVrTotalVendaCanceladaAberto(double vrTotalVendaCanceladaAberto) {
		this.vrTotalVendaCanceladaAberto = vrTotalVendaCanceladaAberto;
	}

	public double getVrTotalItemDesconto() {
		return vrTotalItemDesconto;
	}

	public void setVrTotalItemDesconto(double vrTotalItemDesconto) {
		this.vrTotalItemDesconto = vrTotalItemDesconto;
	}

	public double getVrTotalItemAcrescimo() {
		return vrTotalItemAcrescimo;
	}

	public void setVrTotalItemAcrescimo(double vrTotalItemAcrescimo) {
		this.vrTotalItemAcrescimo = vrTotalItemAcrescimo;
	}

	public double getVrTotalItemCancVendaEncerrada() {
		return vrTotalItemCancVendaEncerrada;
	}

	public void setVrTotalItemCancVendaEncerrada(double vrTotalItemCancVendaEncerrada) {
		this.vrTotalItemCancVendaEncerrada = vrTotalItemCancVendaEncerrada;
	}

	public double getVrTotalItemCancVendaCancelada() {
		return vrTotalItemCancVendaCancelada;
	}

	public void setVrTotalItemCancVendaCancelada(double vrTotalItemCancVendaCancelada) {
		this.vrTotalItemCancVendaCancelada = vrTotalItemCancVendaCancelada;
	}

	public double getVrItemCanceladoAberto() {
		return vrItemCanceladoAberto;
	}

	public void setVrItemCanceladoAberto(double vrItemCanceladoAberto) {
		this.vrItemCanceladoAberto = vrItemCanceladoAberto;
	}

	/**
	 * Loaded by registroDiarioId once the record is stored; a record built in memory starts empty.
	 */
	public List<RegistroDiarioItem> getItens() {
		// The choice is made once. A null id means the record is not stored yet, so an empty
		// ArrayList is used. Otherwise the rows are read with a clause such as "registroDiarioId =
		// 15 order by id" for id 15. The result is cached, so saving the record later does not
		// swap an empty list for a query.
		if (itens == null) {
			itens = id == null ? new ArrayList<>() : Dao.getDao(RegistroDiarioItemDao.class).list("registroDiarioId = " + id + " order by id");
		}
		return itens;
	}

	/**
	 * Replaces the cached list. Passing null makes the next getItens load or create the list
	 * again.
	 */
	public void setItens(List<RegistroDiarioItem> itens) {
		this.itens = itens;
	}

	public List<RegistroDiarioFinalizadora> getValores() {
		// Same logic as getItens for the payment rows, through RegistroDiarioFinalizadoraDao and
		// in id order.
		if (valores == null) {
			valores = id == null ? new ArrayList<>() : Dao.getDao(RegistroDiarioFinalizadoraDao.class).list("registroDiarioId = " + id + " order by id");
		}
		return valores;
	}

	/**
	 * Passing null resets the cache, so the next getValores rebuilds it.
	 */
	public void setValores(List<RegistroDiarioFinalizadora> valores) {
		this.valores = valores;
	}
}
