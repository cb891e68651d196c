/*
 * Plain data holder for one installment of a payment: the owning payment's id, the installment
 * number, its due date and its amount. It only gets and sets these values and never loads the
 * payment itself.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

/**
 * Installment of a payment made in a credit plan.
 */
public class FinalizadoraValorParcela extends Entity<Long> {

	private static final long serialVersionUID = -1712095474603817526L;
	/**
	 * Only the payment id is kept, with no cached payment object, so callers must resolve the
	 * payment on their own.
	 */
	private long finalizadoraValorId;
	private int parcela;
	private Date dataVencimento;
	private double valor;

	public long getFinalizadoraValorId() {
		return finalizadoraValorId;
	}

	public void setFinalizadoraValorId(long finalizadoraValorId) {
		this.finalizadoraValorId = finalizadoraValorId;
	}

	public int getParcela() {
		return parcela;
	}

	public void setParcela(int parcela) {
		this.parcela = parcela;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}
}
