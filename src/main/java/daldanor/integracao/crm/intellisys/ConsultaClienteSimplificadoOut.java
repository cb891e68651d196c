/*
 * Maps a simplified customer-lookup reply rooted at ConsultaClienteSimplificado, with each public
 * field bound to the child element of the given name.
 */
package daldanor.integracao.crm.intellisys;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConsultaClienteSimplificado")
public class ConsultaClienteSimplificadoOut {

	@XmlElement(name = "idcliente")
	public String idCliente;

	@XmlElement(name = "nome")
	public String nome;

	@XmlElement(name = "nome_social")
	public String nomeSocial;

	/**
	 * resultado and both price fields are int, so an element missing from the reply reads as 0.
	 */
	@XmlElement(name = "resultado")
	public int resultado;

	@XmlElement(name = "precoapraticar")
	public int precoPraticar;

	@XmlElement(name = "precopromopersonalizada")
	public int precoPromoPersonalizada;

	@XmlElement(name = "txt_exibir")
	public String txtExibir;

	@XmlElement(name = "txt_imprimir")
	public String txtImprimir;

	@XmlElement(name = "fone_pdv")
	public String fonePdv;
}
