/*
 * Plain persisted bean of a bill. It holds the document number, issue and due dates, face value,
 * interest, the amount received so far and the amount of the current receipt. No field is derived
 * from another here. Keeping valorRecebido and ultimoValorRecebido consistent falls to the code
 * that sets them.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

/**
 * Bill received at the register. valorRecebido is the total received so far and
 * ultimoValorRecebido the amount of the receipt being made now.
 */
public class Titulo extends Entity<Integer> {

	private static final long serialVersionUID = -3125446880165046911L;
	private String numeroDocumento;
	/**
	 * The getters return the stored Date itself, so changing the returned object changes this
	 * bill.
	 */
	private Date dataEmissao;
	private Date dataVencimento;
	private double valor;
	/**
	 * Kept apart from valor; no total that includes it is computed here.
	 */
	private double juro;
	private double valorRecebido;
	/**
	 * A new receipt does not add itself to valorRecebido; both values are set separately.
	 */
	private double ultimoValorRecebido;

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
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

	public double getJuro() {
		return juro;
	}

	public void setJuro(double juro) {
		this.juro = juro;
	}

	public double getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	public double getUltimoValorRecebido() {
		return ultimoValorRecebido;
	}

	public void setUltimoValorRecebido(double ultimoValorRecebido) {
		this.ultimoValorRecebido = ultimoValorRecebido;
	}
}
