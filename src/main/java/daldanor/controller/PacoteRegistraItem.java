/*
 * Mutable holder that carries the data for registering one sale item. It only stores values
 * through getters and setters, with no checks. A new instance starts with a quantity of 1 and grid
 * insertion on, while every other field stays null or zero until set.
 */
package daldanor.controller;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Elemento;
import daldanor.entidades.VendaItemElemento;

import java.util.List;

public class PacoteRegistraItem {
	private String codigo;
	/**
	 * Defaults to one unit, so a caller that never sets a quantity registers a single item.
	 */
	private double qtde = 1;
	private double valorTotal;
	private DispositivoEntrada dispositivo;
	private List<VendaItemElemento> itensElementos;
	private Elemento elementoPrincipal;
	private boolean adicionaItemGrid = true;
	/**
	 * Stays 0 until set, and nothing here limits its range.
	 */
	private long vendaItemAssociadoId;
	
	public PacoteRegistraItem() {
		
	}
	
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public DispositivoEntrada getDispositivo() {
		return dispositivo;
	}

	public void setDispositivo(DispositivoEntrada dispositivo) {
		this.dispositivo = dispositivo;
	}

	public List<VendaItemElemento> getItensElementos() {
		return itensElementos;
	}

	/**
	 * Keeps the caller's list reference as given, so later changes to that list show through the
	 * getter.
	 */
	public void setItensElementos(List<VendaItemElemento> itensElementos) {
		this.itensElementos = itensElementos;
	}

	public Elemento getElementoPrincipal() {
		return elementoPrincipal;
	}

	public void setElementoPrincipal(Elemento elementoPrincipal) {
		this.elementoPrincipal = elementoPrincipal;
	}

	public boolean isAdicionaItemGrid() {
		return adicionaItemGrid;
	}

	public void setAdicionaItemGrid(boolean adicionaItemGrid) {
		this.adicionaItemGrid = adicionaItemGrid;
	}

	public long getVendaItemAssociadoId() {
		return vendaItemAssociadoId;
	}

	public void setVendaItemAssociadoId(long vendaItemAssociadoId) {
		this.vendaItemAssociadoId = vendaItemAssociadoId;
	}
}
