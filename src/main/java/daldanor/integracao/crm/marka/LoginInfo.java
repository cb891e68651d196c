/*
 * A bean of login values that are only set, never read here, which JAXB writes as the dadosLogin
 * element of each request. With XmlAccessType.FIELD, the protected fields themselves are
 * marshalled.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Login sent in every request: user, password, store (idloja), company (idcliente) and the PDV
 * (idmaquina).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginInfo", propOrder = {

})
public class LoginInfo {

	// required marks these four elements as mandatory in the schema; the setters accept null all
	// the same.
	@XmlElement(required = true)
	protected String login;
	@XmlElement(required = true)
	protected String senha;
	@XmlElement(required = true)
	protected String idloja;
	@XmlElement(required = true)
	protected String idcliente;
	// The only login element without the required flag.
	protected String idmaquina;

	public void setLogin(String value) {
		this.login = value;
	}

	public void setSenha(String value) {
		this.senha = value;
	}

	public void setIdloja(String value) {
		this.idloja = value;
	}

	public void setIdcliente(String value) {
		this.idcliente = value;
	}

	public void setIdmaquina(String value) {
		this.idmaquina = value;
	}
}
