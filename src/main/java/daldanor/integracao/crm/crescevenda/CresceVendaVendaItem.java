/*
 * A plain bean of one sale item that Gson writes both in offer lookups and, through ItemEnviar, in
 * sales sent; only the code and the quantity can be read back.
 */
package daldanor.integracao.crm.crescevenda;

/**
 * Sale item as the CRM receives it.
 */
public class CresceVendaVendaItem {

	private String categoria;
	private String subCategoria;
	private String codigo;
	private String descricao;
	/**
	 * A double, so fractional quantities such as 0.5 can be sent.
	 */
	private double qtde;
	private double valorUnitario;

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public void setSubCategoria(String subCategoria) {
		this.subCategoria = subCategoria;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
}
