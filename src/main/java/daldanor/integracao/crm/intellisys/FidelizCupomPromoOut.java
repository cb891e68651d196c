/*
 * Coupon-promotion entry read from a Fideliz reply; codigoCampanha is an Integer, so it stays null
 * when cod_campanha is absent.
 */
package daldanor.integracao.crm.intellisys;

import javax.xml.bind.annotation.XmlElement;

public class FidelizCupomPromoOut {

	@XmlElement(name = "descritor")
	public String descritor;

	@XmlElement(name = "cod_campanha")
	public Integer codigoCampanha;

	@XmlElement(name = "descr_campanha")
	public String descricaoCampanha;

	@XmlElement(name = "utiliz")
	public String utilizado;
}
