/*
 * One item of a Fideliz reply, giving the campaign discount for a 1-based position; numeric
 * elements that are missing read as 0.
 */
package daldanor.integracao.crm.intellisys;

import javax.xml.bind.annotation.XmlElement;

public class FidelizItemOut {
	@XmlElement(name = "posicao")
	public int posicao;

	@XmlElement(name = "valor_desconto")
	public double valorDesconto;

	@XmlElement(name = "cod_campanha")
	public int codigoCampanha;

	@XmlElement(name = "descr_campanha")
	public String descricaoCampanha;
}
