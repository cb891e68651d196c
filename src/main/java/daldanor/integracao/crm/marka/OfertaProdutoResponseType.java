/*
 * JAXB unmarshals the child element OfertaProdutoResponse into an Acao, the only content of the
 * offer answer.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer of the OfertaProduto operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfertaProdutoResponseType", propOrder = {

})
public class OfertaProdutoResponseType {

	// Named explicitly because the element starts with a capital letter and the field does not.
	@XmlElement(name = "OfertaProdutoResponse", required = true)
	protected Acao ofertaProdutoResponse;

	public Acao getOfertaProdutoResponse() {
		return ofertaProdutoResponse;
	}
}
