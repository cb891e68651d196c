/*
 * Serializable request holding a ticket string, a sale value and a store code, read and written
 * only through plain getters and setters, with no logic or validation of its own.
 */
package daldanor.integracao;

import java.io.Serializable;

public class EstacionamentoRequest implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String ticket;
	private double valorVenda;
	private int codigoLoja;
	
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public double getValorVenda() {
		return valorVenda;
	}
	public void setValorVenda(double valorVenda) {
		this.valorVenda = valorVenda;
	}
	public int getCodigoLoja() {
		return codigoLoja;
	}
	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

}
