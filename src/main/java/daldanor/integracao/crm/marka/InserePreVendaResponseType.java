/*
 * JAXB maps the single child element InserePreVendaResponse to an Acao, and that is all this
 * answer holds.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer of the InserePreVenda operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InserePreVendaResponseType", propOrder = {

})
public class InserePreVendaResponseType {

	// The capitalised element name differs from the field name, so it is given here so that JAXB
	// can find it.
	@XmlElement(name = "InserePreVendaResponse", required = true)
	protected Acao inserePreVendaResponse;

	public Acao getInserePreVendaResponse() {
		return inserePreVendaResponse;
	}
}
