/*
 * Builds the JSON body of a benefit reversal, with Gson naming each key through SerializedName:
 * the transaction id, a reversal kind code and one Produto entry per reversed item. Callers fill
 * the products by adding to the list from getProdutos, since it has no setter.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Benefit reversal of a sale, item by item.
 */
public class EstornaRequest extends AbertoRequest {

	@SerializedName("transactionId")
	private String idRetorno;
	@SerializedName("reversalTypeId")
	private int estornoTipo;
	@SerializedName("products")
	private List<Produto> produtos = new ArrayList<>();

	public void setIdRetorno(String idRetorno) {
		this.idRetorno = idRetorno;
	}

	public List<Produto> getProdutos() {
		return produtos;
	}

	/**
	 * Keeps only the numeric code, so ESTORNOTOTAL goes out as reversalTypeId 1; a null kind
	 * throws NullPointerException.
	 */
	public void setEstornoTipo(EstornoTipo estornoTipo) {
		this.estornoTipo = estornoTipo.getCodigo();
	}

	/**
	 * A non-static inner class, so each Produto must be created through an EstornaRequest
	 * instance, as in request.new Produto().
	 */
	public class Produto {

		@SerializedName("productIdentifierTypeId")
		private int tipoCodigo;
		@SerializedName("productCode")
		private String codigo;
		@SerializedName("quantity")
		private int qtde;
		@SerializedName("unitPrice")
		private double valor;

		public void setTipoCodigo(TipoCodigoProduto tipoCodigo) {
			this.tipoCodigo = tipoCodigo.getCodigo();
		}

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public void setQtde(int qtde) {
			this.qtde = qtde;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}
	}
}
