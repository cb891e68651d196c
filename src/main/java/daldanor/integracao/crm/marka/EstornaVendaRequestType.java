package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the EstornaVenda operation: the phase of the sale flow and the login.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstornaVendaRequestType", propOrder = {

})
public class EstornaVendaRequestType {

	@XmlElement(required = true)
	protected String fase;
	@XmlElement(required = true)
	protected LoginInfo dadosLogin;

	public void setFase(String value) {
		this.fase = value;
	}

	public void setDadosLogin(LoginInfo value) {
		this.dadosLogin = value;
	}
}
