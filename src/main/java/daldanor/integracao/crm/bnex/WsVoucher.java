/*
 * A customer voucher unmarshalled by JAXB: its id as text and one WsProdutoVoucher describing the
 * products it covers.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Voucher of the customer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsVoucher")
public class WsVoucher {

	private String id;
	private WsProdutoVoucher lProdutos;

	public String getId() {
		return id;
	}

	public WsProdutoVoucher getlProdutos() {
		return lProdutos;
	}
}
