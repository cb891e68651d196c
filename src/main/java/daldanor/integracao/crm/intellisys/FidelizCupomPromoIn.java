/*
 * Coupon-promotion entry of a request, written as a cupompromo element inside the cupompromos
 * section of FidelizDadosIn.
 */
package daldanor.integracao.crm.intellisys;

import javax.xml.bind.annotation.XmlElement;

public class FidelizCupomPromoIn {

	@XmlElement(name = "posicao")
	public int posicao;

	@XmlElement(name = "descritor")
	public String descritor;

	@XmlElement(name = "tipo")
	public String tipo;
}
