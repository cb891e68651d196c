/*
 * Getter-only reply holding a list of voucher entries.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.List;

/**
 * Vouchers available to the customer.
 */
public class VorticeVoucherClienteResponse extends VorticeResponse {

	/**
	 * Starts empty, so a reply without this field still gives a list.
	 */
	private List<VorticeCupomVoucherUtilizado> vouchers = new ArrayList<>();

	public List<VorticeCupomVoucherUtilizado> getVouchers() {
		return vouchers;
	}
}
