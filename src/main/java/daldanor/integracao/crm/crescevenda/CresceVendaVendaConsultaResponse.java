package daldanor.integracao.crm.crescevenda;

import java.util.ArrayList;
import java.util.List;

/**
 * Offer lookup answer: discounts per product and on the subtotal.
 */
public class CresceVendaVendaConsultaResponse extends CresceVendaResponse {

	private Resposta resposta;

	public Resposta getResposta() {
		return resposta;
	}

	public static class Resposta {

		private Desconto desconto;

		public Desconto getDesconto() {
			return desconto;
		}
	}

	public static class Desconto {

		private double descontoSubTotal;
		private List<Produto> produtos = new ArrayList<>();

		public double getDescontoSubTotal() {
			return descontoSubTotal;
		}

		public List<Produto> getProdutos() {
			return produtos;
		}
	}

	/**
	 * descontoTotal is the discount for the whole quantity qtde of the product.
	 */
	public static class Produto {

		private String codigo;
		private double qtde;
		private double descontoTotal;

		public String getCodigo() {
			return codigo;
		}

		public double getQtde() {
			return qtde;
		}

		public double getDescontoTotal() {
			return descontoTotal;
		}
	}
}
