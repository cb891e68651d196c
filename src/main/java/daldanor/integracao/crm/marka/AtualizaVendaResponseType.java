package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de AtualizaVendaResponseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaVendaResponseType", propOrder = {

})
public class AtualizaVendaResponseType {

	// The XML element is the capitalised AtualizaVendaResponse. The log keeps that name because it
	// is set explicitly.
	@XmlElement(name = "AtualizaVendaResponse", required = true)
	protected AtualizaVenda atualizaVendaResponse;

	/**
	 * Obtém o valor da propriedade atualizaVendaResponse.
	 * 
	 * @return possible object is
	 *         {@link AtualizaVenda }
	 * 
	 */
	public AtualizaVenda getAtualizaVendaResponse() {
		return atualizaVendaResponse;
	}

	/**
	 * Define o valor da propriedade atualizaVendaResponse.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link AtualizaVenda }
	 * 
	 */
	public void setAtualizaVendaResponse(AtualizaVenda value) {
		this.atualizaVendaResponse = value;
	}

}
