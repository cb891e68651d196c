/*
 * Carries the same three strings as Empresa (CNPJ or CPF, legal name, trade name) in a separate
 * entity type; it has no lookups, and its setters store values unchanged.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Company data, read from the Empresa table or from EmpresaDadosAdicionais.
 */
public class EmpresaDados extends Entity<Integer> {
	private static final long serialVersionUID = -158092847045414605L;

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
