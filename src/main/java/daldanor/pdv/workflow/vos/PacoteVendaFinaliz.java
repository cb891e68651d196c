/*
 * Carries one payment method of a sale package as six private fields, each filled by its own
 * setter; the class declares no getters.
 */
package daldanor.pdv.workflow.vos;

/**
 * Finalizadora da venda enviada aos serviços remotos; posicao começa em 1.
 */
public class PacoteVendaFinaliz {

	private int posicao;
	private int codigo;
	private double valor;
	private double valorDescontos;
	private double valorJuros;
	/**
	 * An int field, so an unset installment count stays 0.
	 */
	private int qtdeParcelas;

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public void setValorDescontos(double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public void setValorJuros(double valorJuros) {
		this.valorJuros = valorJuros;
	}

	public void setQtdeParcelas(int qtdeParcelas) {
		this.qtdeParcelas = qtdeParcelas;
	}
}
