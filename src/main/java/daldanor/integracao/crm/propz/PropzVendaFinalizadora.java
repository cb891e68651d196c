/*
 * Holds one payment line for Gson, written under the English JSON keys given by SerializedName;
 * for example valor goes out as amount and finalizadora as paymentMethod.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

/**
 * One payment of the ticket.
 */
public class PropzVendaFinalizadora {

	@SerializedName("paymentId")
	private int id;
	@SerializedName("paymentMethod")
	private String finalizadora;
	@SerializedName("cardBin")
	private String bin;
	@SerializedName("amount")
	private double valor;

	public void setId(int id) {
		this.id = id;
	}

	public void setFinalizadora(String finalizadora) {
		this.finalizadora = finalizadora;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}
}
