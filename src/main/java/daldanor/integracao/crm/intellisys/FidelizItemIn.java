/*
 * One product line of a Fideliz request, also usable as its own item root element; posicao is the
 * 1-based position in the sale.
 */
package daldanor.integracao.crm.intellisys;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "item")
public class FidelizItemIn {

	@XmlElement(name = "posicao")
	public int posicao;

	@XmlElement(name = "codigo")
	public long codigo;

	@XmlElement(name = "quantidade")
	public double quantidade;

	@XmlElement(name = "valor_unitario")
	public double valorUnitario;

	/**
	 * The Double fields are optional and left out of the XML when null, while the primitive fields
	 * are always written.
	 */
	@XmlElement(name = "valor_acrescimo")
	public Double valorAcrescimo;

	@XmlElement(name = "valor_desconto")
	public Double valorDesconto;

	@XmlElement(name = "valor_total")
	public double valorTotal;

	@XmlElement(name = "num_serie")
	public String numSerie;

	@XmlElement(name = "pmz")
	public Double pmz;
}
