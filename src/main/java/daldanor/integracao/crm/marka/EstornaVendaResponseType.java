/*
 * JAXB reads the child element EstornaVendaResponse into an AtualizaVenda, which is the only
 * content of this answer.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer of the EstornaVenda operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstornaVendaResponseType", propOrder = {

})
public class EstornaVendaResponseType {

	// The element name starts with a capital letter and the field does not, so the name has to be
	// set explicitly for unmarshalling to match.
	@XmlElement(name = "EstornaVendaResponse", required = true)
	protected AtualizaVenda estornaVendaResponse;

	public AtualizaVenda getEstornaVendaResponse() {
		return estornaVendaResponse;
	}
}
