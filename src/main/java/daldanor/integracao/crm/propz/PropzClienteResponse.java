/*
 * Customer as returned by a lookup, adding registration state, profile completeness, first and
 * last name, ticket printing and credit flags to the fields inherited from PropzCliente.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzClienteResponse extends PropzCliente {
	/**
	 * The flags are Boolean wrappers, so a key absent from the JSON leaves them null. Callers that
	 * use them in conditions unbox them, which needs a value to be present.
	 */
	@SerializedName ("registered")
	private Boolean registrado;
	@SerializedName ("profileComplete")
	private Boolean cadastroCompleto;
	@SerializedName ("firstName")
	private String nome;
	@SerializedName ("lastName")
	private String sobreNome;
	@SerializedName ("ticketPrinting")
	private Boolean imprimirTicket;
	@SerializedName ("hasCredit")
	private Boolean temCredito;

	public PropzClienteResponse() {
	}

	public void setRegistrado(Boolean registrado) {
		this.registrado = registrado;
	}

	public Boolean isRegistrado() {
		return registrado;
	}

	public void setCadastroCompleto(Boolean cadastroCompleto) {
		this.cadastroCompleto = cadastroCompleto;
	}

	public Boolean isCadastroCompleto() {
		return cadastroCompleto;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNome() {
		return nome;
	}

	public void setSobreNome(String sobreNome) {
		this.sobreNome = sobreNome;
	}

	public String getSobreNome() {
		return sobreNome;
	}

	public void setImprimirTicket(Boolean imprimirTicket) {
		this.imprimirTicket = imprimirTicket;
	}

	public Boolean isImprimirTicket() {
		return imprimirTicket;
	}

	public void setTemCredito(Boolean temCredito) {
		this.temCredito = temCredito;
	}

	public Boolean isTemCredito() {
		return temCredito;
	}
}
