/*
 * Carries one line item of a sale package as seven private fields filled by setters. No value is
 * derived from another: valorTotal is stored as given and is not computed from quantidade and
 * valorUnitario. The product code is a String here.
 */
package daldanor.pdv.workflow.vos;

/**
 * Item da venda enviada aos serviços remotos; posicao começa em 1.
 */
public class PacoteVendaItem {

	private int posicao;
	private String codigo;
	private double quantidade;
	private double valorUnitario;
	private double valorTotal;
	private double valorDescontos;
	private double valorAcrescimos;

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public void setValorDescontos(double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public void setValorAcrescimos(double valorAcrescimos) {
		this.valorAcrescimos = valorAcrescimos;
	}
}
