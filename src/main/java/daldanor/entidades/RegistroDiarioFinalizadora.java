/*
 * Holds one payment-form row of a daily record's totals: the amount received, the change given and
 * how many payments were made. The related Finalizadora is kept two ways. The int id is the
 * persisted key, and a transient object is fetched lazily through FinalizadoraDao. The object
 * setter keeps the id in step.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDao;

/**
 * Payments of a daily record grouped by finalizadora: amount received, change given and count.
 */
public class RegistroDiarioFinalizadora extends Entity<Integer> {

	private static final long serialVersionUID = -5046297316740232290L;
	private int registroDiarioId;
	private int finalizadoraId;
	/**
	 * Not serialized with the row; getFinalizadora rebuilds it from finalizadoraId when needed.
	 */
	private transient Finalizadora finalizadora;
	private double valor;
	private double valorTroco;
	private int qtdeFinalizadora;

	public int getRegistroDiarioId() {
		return registroDiarioId;
	}

	public void setRegistroDiarioId(int registroDiarioId) {
		this.registroDiarioId = registroDiarioId;
	}

	public void setFinalizadoraId(int finalizadoraId) {
		this.finalizadoraId = finalizadoraId;
	}

	public int getFinalizadoraId() {
		return finalizadoraId;
	}

	public Finalizadora getFinalizadora() {
		// Fetches again when nothing is cached or when setFinalizadoraId changed the id after the
		// last load. If find returns null, setFinalizadora(null) resets finalizadoraId to 0.
		if (finalizadora == null || finalizadora.getId() != finalizadoraId) {
			setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
		}
		return finalizadora;
	}

	public void setFinalizadora(Finalizadora finalizadora) {
		// A null object clears the id to 0.
		this.finalizadoraId = finalizadora != null ? finalizadora.getId() : 0;
		this.finalizadora = finalizadora;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}

	public int getQtdeFinalizadora() {
		return qtdeFinalizadora;
	}

	public void setQtdeFinalizadora(int qtdeFinalizadora) {
		this.qtdeFinalizadora = qtdeFinalizadora;
	}
}
