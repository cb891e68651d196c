/*
 * A company entity with its CNPJ or CPF, legal name and trade name, held as plain strings. There
 * are no lookups or derived values, and the setters store exactly what they receive.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class Empresa extends Entity<Integer> {
	private static final long serialVersionUID = 6983885102923041804L;

	private String cnpjCpf;
	private String razaoSocial;
	private String nomeFantasia;

	public String getCnpjCpf() {
		return cnpjCpf;
	}

	public void setCnpjCpf(String cnpjCpf) {
		this.cnpjCpf = cnpjCpf;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
}
