/*
 * Reports for one voucher whether the sale used it, bound by JAXB field access. utilizado starts
 * false, so an entry never marked reports the voucher as unused.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a voucher of the customer was used in the sale.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsUtilizacaoVoucher")
public class WsUtilizacaoVoucher {

	/**
	 * A long, while WsVoucher.id is text, so a voucher id taken from WsVoucher must be parsed
	 * first.
	 */
	private long identificacaoVoucher;
	private boolean utilizado;

	public long getIdentificacaoVoucher() {
		return identificacaoVoucher;
	}

	public void setIdentificacaoVoucher(long identificacaoVoucher) {
		this.identificacaoVoucher = identificacaoVoucher;
	}

	public void marcaComoUtilizado() {
		utilizado = true;
	}

	public void marcaComoNaoUtilizado() {
		utilizado = false;
	}
}
