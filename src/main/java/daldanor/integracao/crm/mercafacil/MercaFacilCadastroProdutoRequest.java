/*
 * A product list body serialized with Gson. SerializedName gives the English keys the CRM
 * receives, while the Java side keeps Portuguese names. Produto is an inner class, so new items
 * come from request.new Produto() and are added to getProdutos().
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Product registration: the store products sent to the CRM catalogue.
 */
public class MercaFacilCadastroProdutoRequest extends MercaFacilRequest {

	/**
	 * Starts empty, so a request with no products still sends an empty products array.
	 */
	@SerializedName("products")
	private List<Produto> produtos = new ArrayList<>();

	public List<Produto> getProdutos() {
		return produtos;
	}

	/**
	 * Gson writes each constant by its name, so KG goes out as "KG", and renaming a constant
	 * changes the value sent.
	 */
	public enum UnidadeMedida {
		UN, LT, KG, CX, PC
	}

	public class Produto {

		@SerializedName("sku")
		private String codigo;
		@SerializedName("ean")
		private String ean;
		@SerializedName("name")
		private String descricao;
		@SerializedName("unit")
		private UnidadeMedida unidade;
		/**
		 * A primitive, so an item that is never set is sent as inactive.
		 */
		@SerializedName("active")
		private boolean ativo;
		/**
		 * cost and price are primitives and go out as 0 when they are not set.
		 */
		@SerializedName("cost")
		private double custo;
		@SerializedName("price")
		private double preco;
		@SerializedName("department")
		private String departamento;
		@SerializedName("group")
		private String grupo;
		@SerializedName("family")
		private String familia;

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public void setEan(String ean) {
			this.ean = ean;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setUnidade(UnidadeMedida unidade) {
			this.unidade = unidade;
		}

		public void setAtivo(boolean ativo) {
			this.ativo = ativo;
		}

		public void setCusto(double custo) {
			this.custo = custo;
		}

		public void setPreco(double preco) {
			this.preco = preco;
		}

		public void setDepartamento(String departamento) {
			this.departamento = departamento;
		}

		public void setGrupo(String grupo) {
			this.grupo = grupo;
		}

		public void setFamilia(String familia) {
			this.familia = familia;
		}
	}
}
