/*
 * Stores one tax totalizer row of a daily record: the taxation type and rate, with the calculation
 * base and the tax amount of the items that share them.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Tax totalizer of a daily record: the base and tax of the items with one taxation and rate.
 */
public class RegistroDiarioItem extends Entity<Integer> {

	private static final long serialVersionUID = 6075129960834717003L;
	/**
	 * Plain id of the owning daily record; no object is loaded from it here.
	 */
	private int registroDiarioId;
	private String tipoTributacao;
	/**
	 * Stored as given; no conversion or rounding is applied in this class.
	 */
	private double aliquota;
	private double vrBaseCalculo;
	private double vrTributacao;

	public int getRegistroDiarioId() {
		return registroDiarioId;
	}

	public void setRegistroDiarioId(int registroDiarioId) {
		this.registroDiarioId = registroDiarioId;
	}

	public String getTipoTributacao() {
		return tipoTributacao;
	}

	public void setTipoTributacao(String tipoTributacao) {
		this.tipoTributacao = tipoTributacao;
	}

	public double getAliquota() {
		return aliquota;
	}

	public void setAliquota(double aliquota) {
		this.aliquota = aliquota;
	}

	public double getVrBaseCalculo() {
		return vrBaseCalculo;
	}

	public void setVrBaseCalculo(double vrBaseCalculo) {
		this.vrBaseCalculo = vrBaseCalculo;
	}

	public double getVrTributacao() {
		return vrTributacao;
	}

	public void setVrTributacao(double vrTributacao) {
		this.vrTributacao = vrTributacao;
	}
}
