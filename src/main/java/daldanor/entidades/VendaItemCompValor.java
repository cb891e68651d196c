/*
 * Holds one complement value attached to a sale item: an amount, a percentage, a quantity and
 * extra data, classified by a complement type. The sale item is stored as an id plus a transient
 * cached object that is fetched on demand. The discount and surcharge getters return the amount
 * only when the type flags it as such.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VendaItemDao;

public class VendaItemCompValor extends Entity<Long> {

	private static final long serialVersionUID = 66752091119612646L;
	private long vendaItemId;
	private transient VendaItem vendaItem;
	private TipoCompVendaItem tipoComplemento;
	private double valor;
	private double percentual;
	private double qtde;
	private String dadosComplementar;


	public void setVendaItemId(long vendaItemId) {
		this.vendaItemId = vendaItemId;
	}
	
	/**
	 * Fetches through the DAO when nothing is cached or the cached item's id differs from
	 * vendaItemId. A later setVendaItemId call therefore makes the next get load the new item.
	 */
	public VendaItem getVendaItem() {
		if (vendaItem == null || vendaItem.getId() != vendaItemId){
			vendaItem = Dao.getDaoMov(VendaItemDao.class).find(vendaItemId);
		}

		return vendaItem;
	}

	/**
	 * Keeps the id in step with the object, and a null item sets the id to 0.
	 */
	public void setVendaItem(VendaItem vendaItem) {
		if (vendaItem != null){
			this.vendaItemId = vendaItem.getId();
		} else {
			this.vendaItemId = 0;
		}

		this.vendaItem = vendaItem;
	}

	public TipoCompVendaItem getTipoComplemento() {
		return tipoComplemento;
	}

	public void setTipoComplemento(TipoCompVendaItem tipoComplemento) {
		this.tipoComplemento = tipoComplemento;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}
	
	public void setPercentual(double percentual) {
		this.percentual = percentual;
	}

	public double getPercentual() {
		return percentual;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public String getDadosComplementar() {
		return dadosComplementar;
	}


	public void setDadosComplementar(String dadosComplementar) {
		this.dadosComplementar = dadosComplementar;
	}

	/**
	 * Returns valor when the complement type is a discount, else 0. For example, valor 5.0 with a
	 * discount type gives 5.0 and with a surcharge type gives 0. A null tipoComplemento raises a
	 * NullPointerException here.
	 */
	public double getDescontoValor() {
		double retorno = 0;
        if (getTipoComplemento().isDesconto())
            retorno += getValor();

		return retorno ;
	}

	public double getAcrescimoValor() {
		double retorno = 0;
		if (getTipoComplemento().isAcrescimo())
			retorno += getValor();

		return retorno ;
	}
}
