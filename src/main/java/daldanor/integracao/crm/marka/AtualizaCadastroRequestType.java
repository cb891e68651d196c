package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de AtualizaCadastroRequestType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaCadastroRequestType", propOrder = {

})
public class AtualizaCadastroRequestType {

	// JAXB binds the fields directly, and the empty propOrder leaves element order unspecified.
	// All three elements are required. cadastraConsumidor sets fase and dadosLogin itself.
	@XmlElement(required = true)
	protected String fase;
	@XmlElement(required = true)
	protected AcaoCadastro cliente;
	// In the log this appears as <dadoslogin>, because its XmlElement keeps the default name and
	// leituraClasse lowercases field names.
	@XmlElement(required = true)
	protected LoginInfo dadosLogin;

	/**
	 * Obtém o valor da propriedade fase.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getFase() {
		return fase;
	}

	/**
	 * Define o valor da propriedade fase.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setFase(String value) {
		this.fase = value;
	}

	/**
	 * Obtém o valor da propriedade cliente.
	 * 
	 * @return possible object is
	 *         {@link AcaoCadastro }
	 * 
	 */
	public AcaoCadastro getCliente() {
		return cliente;
	}

	/**
	 * Define o valor da propriedade cliente.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link AcaoCadastro }
	 * 
	 */
	public void setCliente(AcaoCadastro value) {
		this.cliente = value;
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
