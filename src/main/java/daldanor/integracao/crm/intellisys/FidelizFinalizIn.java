/*
 * One payment-method entry of a Fideliz request; every field is a wrapper type, so unset fields
 * such as cartao or bin are left out of the XML.
 */
package daldanor.integracao.crm.intellisys;

import javax.xml.bind.annotation.XmlElement;

public class FidelizFinalizIn {

	@XmlElement(name = "posicao")
	public Integer posicao;

	@XmlElement(name = "valor")
	public Double valor;

	@XmlElement(name = "cartao")
	public String cartao;

	@XmlElement(name = "qtdparcelas")
	public Integer qtdeParcelas;

	@XmlElement(name = "bin")
	public Integer bin;

	@XmlElement(name = "codigo")
	public Integer codigo;
}
