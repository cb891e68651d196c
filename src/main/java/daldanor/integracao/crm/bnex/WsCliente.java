/*
 * JAXB binds the customer element by field access, so the private telefoneCelular is filled from
 * the XML without a setter.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Customer data of the CRM.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsCliente")
public class WsCliente {

	private String telefoneCelular;

	public String getTelefoneCelular() {
		return telefoneCelular;
	}
}
