package daldanor.integracao.crm.vortice;

/**
 * Cashback balance of the customer.
 */
public class VorticeSaldoResponse extends VorticeResponse {

	private double saldo;

	public double getSaldo() {
		return saldo;
	}
}
