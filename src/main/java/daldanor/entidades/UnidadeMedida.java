/*
 * Persistent unit-of-measure record with a label, a fiscal abbreviation (siglaFiscal) and the
 * fracionada flag. All three are exposed only through plain getters and setters with no checks.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class UnidadeMedida extends Entity<Integer> {
	private static final long serialVersionUID = 4587025892404276075L;

	private String descricao;
	/**
	 * False on a new instance until setFracionada is called.
	 */
	private boolean fracionada;
	private String siglaFiscal;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getSiglaFiscal() {
		return siglaFiscal;
	}

	public void setSiglaFiscal(String siglaFiscal) {
		this.siglaFiscal = siglaFiscal;
	}

	public boolean isFracionada() {
		return fracionada;
	}

	public void setFracionada(boolean fracionada) {
		this.fracionada = fracionada;
	}

}
