/*
 * Entity for one quantity band of a promotion. It is joined to the promotion by promocaoId and
 * read in qtde order by Promocao.getPromocaoFaixaValores.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Quantity band of a promotion, from qtde to qtdeMax. The discount is the first of percentual,
 * valorDesconto or valorUnitario that is set.
 */
public class PromocaoFaixaValor extends Entity<Integer> {
	private static final long serialVersionUID = 6890707648131396650L;

	/**
	 * Plain id with no object getter. The owning Promocao loads its bands by this column.
	 */
	private int promocaoId;
	private double qtde;
	private double qtdeMax;
	/**
	 * Boxed so each discount form can be null. For example, with percentual null and valorDesconto
	 * 2.0, the first form that is set is valorDesconto.
	 */
	private Double percentual;
	private Double valorDesconto;
	private Double valorUnitario;

	public int getPromocaoId() {
		return promocaoId;
	}

	public void setPromocaoId(int promocaoId) {
		this.promocaoId = promocaoId;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getQtdeMax() {
		return qtdeMax;
	}

	public void setQtdeMax(double qtdeMax) {
		this.qtdeMax = qtdeMax;
	}

	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
}
