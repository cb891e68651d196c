/*
 * Builds the JSON body of a benefit calculation. Gson writes each field under its SerializedName,
 * so renaming a Java field does not change the wire format. Setters that take an enum store only
 * its integer code. The lists start empty and are filled through their getters, while the scalar
 * fields have setters and no getters.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Benefit calculation of a sale in progress: customer, chosen campaigns, typed PIN and BINs, and
 * the items.
 */
public class BeneficioRequest extends AbertoRequest {

	/**
	 * Kept as an int rather than the enum so that Gson writes the number directly; if never set it
	 * goes out as 0.
	 */
	@SerializedName("operationTypeId")
	private int tipoOperacao;
	@SerializedName("posId")
	private String codigoPdv;
	@SerializedName("document")
	private String cpfCnpj;
	@SerializedName("documentTypeId")
	private int tipoIdentCliente;
	/**
	 * Campaign ids are not de-duplicated, so adding the same id twice sends it twice.
	 */
	@SerializedName("campaigns")
	private List<Integer> campanhas = new ArrayList<>();
	@SerializedName("pinCode")
	private String codigoPIN;
	@SerializedName("paymentMethods")
	private List<MeioPagtoVenda> meioPagtosVenda = new ArrayList<>();
	@SerializedName("products")
	private List<Produto> produtos = new ArrayList<>();
	/**
	 * Set by the caller as a single value; nothing here sums the products' quantity times unit
	 * price.
	 */
	@SerializedName("totalAmount")
	private double valorLiquido;

	public void setCodigoPdv(String codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public List<Integer> getCampanhas() {
		return campanhas;
	}

	public void setCodigoPIN(String codigoPIN) {
		this.codigoPIN = codigoPIN;
	}

	public List<MeioPagtoVenda> getMeioPagtosVenda() {
		return meioPagtosVenda;
	}

	public List<Produto> getProdutos() {
		return produtos;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	/**
	 * For example, setTipoOperacao(CALCULAAPLICA) stores 2. A null argument throws
	 * NullPointerException on getCodigo.
	 */
	public void setTipoOperacao(TipoOperacao tipoOperacao) {
		this.tipoOperacao = tipoOperacao.getCodigo();
	}

	public void setTipoIdentCliente(TipoCliente tipoIdentCliente) {
		this.tipoIdentCliente = tipoIdentCliente.getCodigo();
	}

	public enum TipoOperacao {
		CALCULA(1), CALCULAAPLICA(2);

		private final int codigo;

		private TipoOperacao(int codigo) {
			this.codigo = codigo;
		}

		public int getCodigo() {
			return codigo;
		}
	}

	/**
	 * Non-static inner class, so each Produto needs an enclosing BeneficioRequest and is created
	 * as request.new Produto() before being added to getProdutos().
	 */
	public class Produto {

		@SerializedName("productIdentifierTypeId")
		private int tipoCodigo;
		@SerializedName("productCode")
		private String codigo;
		@SerializedName("description")
		private String descricao;
		@SerializedName("quantity")
		private double qtde;
		@SerializedName("unitPrice")
		private double valorUnitario;

		/**
		 * Stores only the code of the TipoCodigoProduto, which goes out as
		 * productIdentifierTypeId; a null argument throws NullPointerException.
		 */
		public void setTipoCodigo(TipoCodigoProduto tipoCodigo) {
			this.tipoCodigo = tipoCodigo.getCodigo();
		}

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setQtde(double qtde) {
			this.qtde = qtde;
		}

		public void setValorUnitario(double valorUnitario) {
			this.valorUnitario = valorUnitario;
		}
	}
}
