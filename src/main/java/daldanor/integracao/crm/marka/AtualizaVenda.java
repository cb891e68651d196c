package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de AtualizaVenda complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaVenda", propOrder = {

})
public class AtualizaVenda {

	// With no XmlElement annotations, both elements take the field names and are optional. The log
	// writes them inline as text, since BigInteger and String are in the simple-type set.
	protected BigInteger coderro;
	protected String msgerro;

	/**
	 * Obtém o valor da propriedade coderro.
	 * 
	 * @return possible object is
	 *         {@link BigInteger }
	 * 
	 */
	public BigInteger getCoderro() {
		return coderro;
	}

	/**
	 * Define o valor da propriedade coderro.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link BigInteger }
	 * 
	 */
	public void setCoderro(BigInteger value) {
		this.coderro = value;
	}

	/**
	 * Obtém o valor da propriedade msgerro.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getMsgerro() {
		return msgerro;
	}

	/**
	 * Define o valor da propriedade msgerro.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setMsgerro(String value) {
		this.msgerro = value;
	}

}
