/*
 * Serializable customer bean with a getter and setter per field, published in the API schema as
 * Cliente. The Schema annotations only document the fields, and no setter checks a value against
 * them, so nulls and longer texts pass through unchanged.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * Customer record as read from an integration.
 */
@Schema(name = "Cliente")
public class ClienteInt implements Serializable {

	/**
	 * Fixed version for Java serialization; keep it while the field set stays compatible, or
	 * previously serialized copies will fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * One field for both kinds of document; nothing here tells a CPF from a CNPJ or checks its
	 * digits.
	 */
	@Schema(description = "CPF/CNPJ do cliente", title = "T(14)")
	private String cpfCnpj;

	@Schema(description = "Nome do cliente", title = "T(120)")
	private String nome;

	/**
	 * Primitive int, so a record without a price table reads as 0, not null.
	 */
	@Schema(description = "Código da tabela de preço do cliente", title = "N(9)")
	private int codigoTabelaPreco;

	@Schema(description = "E-mail do cliente", title = "T(120)")
	private String email;

	@Schema(description = "Telefone do cliente", title = "T(20)")
	private String telefone;

	@Schema(description = "Logradouro do endereço", title = "T(120)")
	private String logradouro;

	/**
	 * Text rather than a number, so a house number with letters fits.
	 */
	@Schema(description = "Número do endereço", title = "T(10)")
	private String numero;

	@Schema(description = "Bairro do endereço", title = "T(60)")
	private String bairro;

	@Schema(description = "Município do endereço", title = "T(60)")
	private String municipio;

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}

	public void setCodigoTabelaPreco(int codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}
}
