package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de AtualizaVendaRequestType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaVendaRequestType", propOrder = {

})
public class AtualizaVendaRequestType {

	// Sent on the wire as id_vendapdv. The log instead writes <idvendapdv>, because simple values
	// take the lowercased field name and ignore the XmlElement name.
	@XmlElement(name = "id_vendapdv", required = true)
	protected String idVendapdv;
	@XmlElement(required = true)
	protected String cartao;
	// All three elements are required, and their order is unspecified. This one is logged as
	// <dadoslogin>.
	@XmlElement(required = true)
	protected LoginInfo dadosLogin;

	/**
	 * Obtém o valor da propriedade idVendapdv.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getIdVendapdv() {
		return idVendapdv;
	}

	/**
	 * Define o valor da propriedade idVendapdv.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setIdVendapdv(String value) {
		this.idVendapdv = value;
	}

	/**
	 * Obtém o valor da propriedade cartao.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getCartao() {
		return cartao;
	}

	/**
	 * Define o valor da propriedade cartao.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setCartao(String value) {
		this.cartao = value;
	}

	/**
	 * Obtém o valor da propriedade dadosLogin.
	 * 
	 * @return possible object is
	 *         {@link LoginInfo }
	 * 
	 */
	public LoginInfo getDadosLogin() {
		return dadosLogin;
	}

	/**
	 * Define o valor da propriedade dadosLogin.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link LoginInfo }
	 * 
	 */
	public void setDadosLogin(LoginInfo value) {
		this.dadosLogin = value;
	}

}
