package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de AtualizaCadastroResponseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaCadastroResponseType", propOrder = {

})
public class AtualizaCadastroResponseType {

	// The XML element is the capitalised AtualizaCadastroResponse, not the field name. The log
	// uses the same capitalised name, since it is set explicitly.
	@XmlElement(name = "AtualizaCadastroResponse", required = true)
	protected Acao atualizaCadastroResponse;

	/**
	 * Obtém o valor da propriedade atualizaCadastroResponse.
	 * 
	 * @return possible object is
	 *         {@link Acao }
	 * 
	 */
	public Acao getAtualizaCadastroResponse() {
		return atualizaCadastroResponse;
	}

	/**
	 * Define o valor da propriedade atualizaCadastroResponse.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link Acao }
	 * 
	 */
	public void setAtualizaCadastroResponse(Acao value) {
		this.atualizaCadastroResponse = value;
	}

}
