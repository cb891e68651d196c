/*
 * JAXB maps the child element InsereVendaResponse to an Acao, the only value this answer carries.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer of the InsereVenda operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InsereVendaResponseType", propOrder = {

})
public class InsereVendaResponseType {

	// The explicit name matches the capitalised element; the field name on its own would not.
	@XmlElement(name = "InsereVendaResponse", required = true)
	protected Acao insereVendaResponse;

	public Acao getInsereVendaResponse() {
		return insereVendaResponse;
	}
}
