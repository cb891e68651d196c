/*
 * Plain bean holding one product's code, integration code, description, unit abbreviation, active
 * flag and price. Its getters and setters only copy the values.
 */
package daldanor.integracao.crm;

/**
 * Product as sent to the CRM product registration.
 */
public class CrmMercadoria {

	private String codigo;
	private String codigoIntegracao;
	private String descricao;
	private String siglaUnidade;
	/**
	 * Primitive boolean, so a new instance is inactive until setAtivo(true) is called.
	 */
	private boolean ativo;
	/**
	 * Price is a binary double, which cannot hold most cent values exactly (0.1 is approximated),
	 * so rounding to currency must happen where the value is formatted or sent.
	 */
	private double preco;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigoIntegracao() {
		return codigoIntegracao;
	}

	public void setCodigoIntegracao(String codigoIntegracao) {
		this.codigoIntegracao = codigoIntegracao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getSiglaUnidade() {
		return siglaUnidade;
	}

	public void setSiglaUnidade(String siglaUnidade) {
		this.siglaUnidade = siglaUnidade;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}
}
