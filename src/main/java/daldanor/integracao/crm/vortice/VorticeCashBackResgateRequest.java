/*
 * Carries the customer document, password and amount for cashback/resgate, written by Gson under
 * the field names.
 */
package daldanor.integracao.crm.vortice;

/**
 * Cashback redemption, authorised by the customer password.
 */
public class VorticeCashBackResgateRequest {

	private String cpfCnpj;
	private String senha;
	private double valor;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}
}
