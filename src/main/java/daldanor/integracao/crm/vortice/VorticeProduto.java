/*
 * Describes one sale item for venda/consulta: item number, quantity, unit price, EAN, promotion
 * flag and the discounts already given. Gson serialises it by field name.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.List;

/**
 * Sale item sent to the price lookup, with the discounts it already has.
 */
public class VorticeProduto {

	private int numItem;
	private double qtde;
	private double valorUnitario;
	private String eanCodigo;
	private boolean promocao;
	/**
	 * Starts empty, so an item without discounts sends an empty list.
	 */
	private List<Desconto> descontos = new ArrayList<>();

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public void setEanCodigo(String eanCodigo) {
		this.eanCodigo = eanCodigo;
	}

	public void setPromocao(boolean promocao) {
		this.promocao = promocao;
	}

	public List<Desconto> getDescontos() {
		return descontos;
	}

	/**
	 * Inner class, so an instance needs an enclosing product, for example produto.new Desconto().
	 */
	public class Desconto {

		private String tipo;
		private double valor;

		public void setTipo(String tipo) {
			this.tipo = tipo;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}
	}
}
