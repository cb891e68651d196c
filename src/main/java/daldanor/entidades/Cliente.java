/*
 * Persistent customer record made only of fields with getters and setters, with its id coming from
 * Entity. Nothing here validates, normalizes or looks anything up; each value is stored exactly as
 * given.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Customer. nroCartao, cpfCnpj and dependente1 to 3 all identify the customer at the PDV. A
 * tabelaPrecoId of 0 means no price table of its own.
 */
public class Cliente extends Entity<Integer> {
	/**
	 * The fixed serial version keeps serialized customers readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 2806351219169253942L;

	private String codigo;
	private String nomeFantasia;
	private String cpfCnpj;
	/**
	 * Card number, document and dependent codes are kept as plain text; no format or check digit
	 * is enforced here.
	 */
	private String nroCartao;
	private String dependente1;
	private String dependente2;
	private String dependente3;
	/**
	 * Address parts are separate strings and none is required by this class, so any of them may be
	 * null.
	 */
	private String logradouro;
	private String numero;
	private String complemento;
	private String bairro;
	private String municipio;
	private String telefone;
	/**
	 * Being an int, a missing table reads as 0, never null.
	 */
	private int tabelaPrecoId;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNroCartao() {
		return nroCartao;
	}

	public void setNroCartao(String nroCartao) {
		this.nroCartao = nroCartao;
	}

	public String getDependente1() {
		return dependente1;
	}

	public void setDependente1(String dependente1) {
		this.dependente1 = dependente1;
	}

	public String getDependente2() {
		return dependente2;
	}

	public void setDependente2(String dependente2) {
		this.dependente2 = dependente2;
	}

	public String getDependente3() {
		return dependente3;
	}

	public void setDependente3(String dependente3) {
		this.dependente3 = dependente3;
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

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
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

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public int getTabelaPrecoId() {
		return tabelaPrecoId;
	}

	public void setTabelaPrecoId(int tabelaPrecoId) {
		this.tabelaPrecoId = tabelaPrecoId;
	}
}
