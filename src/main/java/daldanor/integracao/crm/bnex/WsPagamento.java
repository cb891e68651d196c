/*
 * Holds one payment of the sale for the CRM SOAP call, written by JAXB through field access.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Payment of the sale sent to the CRM.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsPagamento")
public class WsPagamento {

	private int codigoFormaPagamento;
	private String tefNsu;
	/**
	 * A double, unlike the BigDecimal amounts of WsVenda and WsItemVenda.
	 */
	private double valorLiquido;
	/**
	 * Text rather than a number, so leading zeros of the BIN survive.
	 */
	private String valorBin;

	public void setCodigoFormaPagamento(int codigoFormaPagamento) {
		this.codigoFormaPagamento = codigoFormaPagamento;
	}

	public void setTefNsu(String tefNsu) {
		this.tefNsu = tefNsu;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public void setValorBin(String valorBin) {
		this.valorBin = valorBin;
	}
}
