/*
 * Read from the venda/consulta answer by Gson. Each Desconto carries the numItem sent in
 * VorticeProduto, which is the key linking it to a sale item.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.List;

/**
 * Price lookup answer: item discounts, the subtotal discount (value and percentage) and the
 * vouchers used.
 */
public class VorticeVendaConsultaResponse extends VorticeResponse {

	private double descontoValor;
	private double descontoPerc;
	/**
	 * Has no initial list, so it is null when the answer has none, whereas vouchersUtilizadosItens
	 * starts empty.
	 */
	private List<Desconto> descontos;
	private String voucherAplicadoCompra;
	private List<VorticeCupomVoucherUtilizado> vouchersUtilizadosItens = new ArrayList<>();

	public double getDescontoValor() {
		return descontoValor;
	}

	public double getDescontoPerc() {
		return descontoPerc;
	}

	public List<Desconto> getDescontos() {
		return descontos;
	}

	public String getVoucherAplicadoCompra() {
		return voucherAplicadoCompra;
	}

	public List<VorticeCupomVoucherUtilizado> getVouchersUtilizadosItens() {
		return vouchersUtilizadosItens;
	}

	public static class Desconto {

		private int numItem;
		private double vrUnitarioComDesconto;
		/**
		 * Quantity granted at vrUnitarioComDesconto.
		 */
		private double qtdeConcedido;

		public int getNumItem() {
			return numItem;
		}

		public double getVrUnitarioComDesconto() {
			return vrUnitarioComDesconto;
		}

		public double getQtdeConcedido() {
			return qtdeConcedido;
		}
	}
}
