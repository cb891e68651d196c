/*
 * Serializable bean for one payment line of a sale, with a getter and setter per field, shown in
 * the API schema as FinalizadoraValor. It only holds values, so nothing here relates valor,
 * valorDesconto, valorAcrescimo and valorTroco to each other.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

/**
 * One payment of a sale: the payment method, the amounts and the releases made on it.
 */
@Schema(name = "FinalizadoraValor")
public class FinalizadoraValorInt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Position of this payment within the sale; nothing here keeps it unique.
	 */
	@Schema(description = "Sequência da finalizadora na venda", title = "N(3)")
	private int numItem;

	/**
	 * Primitive int, so a missing code reads as 0.
	 */
	@Schema(description = "Código da finalizadora", title = "N(9)")
	private int codigoFinalizadora;

	/**
	 * Amounts are plain doubles stored as given, without rounding.
	 */
	@Schema(description = "Valor informado", title = "N(15,2)")
	private double valor;

	@Schema(description = "Desconto na finalizadora", title = "N(15,2)")
	private double valorDesconto;

	@Schema(description = "Acréscimo (juro) na finalizadora", title = "N(15,2)")
	private double valorAcrescimo;

	@Schema(description = "Troco da finalizadora", title = "N(15,2)")
	private double valorTroco;

	/**
	 * Defaults to false, so a line read without the flag counts as active.
	 */
	@Schema(description = "Indicador de finalizadora cancelada", title = "L")
	private boolean cancelada;

	/**
	 * Has no initializer, so it is null when not set, which is not the same as an empty list.
	 */
	@Schema(description = "Liberações registradas sobre a finalizadora")
	private List<LiberacaoInt> liberacoes;

	public int getNumItem() {
		return numItem;
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	public int getCodigoFinalizadora() {
		return codigoFinalizadora;
	}

	public void setCodigoFinalizadora(int codigoFinalizadora) {
		this.codigoFinalizadora = codigoFinalizadora;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}

	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}

	public boolean isCancelada() {
		return cancelada;
	}

	public void setCancelada(boolean cancelada) {
		this.cancelada = cancelada;
	}

	public List<LiberacaoInt> getLiberacoes() {
		return liberacoes;
	}

	public void setLiberacoes(List<LiberacaoInt> liberacoes) {
		this.liberacoes = liberacoes;
	}
}
