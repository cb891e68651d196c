package daldanor.integracao.crm.vortice;

/**
 * Voucher used in a sale: the CRM code and the voucher typed.
 */
public class VorticeCupomVoucherUtilizado {

	private int codigo;
	private String voucher;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
}
