/*
 * Root Fideliz reply: a result code with its message, display and print texts, an optional overall
 * discount, the dados body and any coupon promotions.
 */
package daldanor.integracao.crm.intellisys;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Fideliz")
public class FidelizOut {

	@XmlElement(name = "tipo_acesso")
	public int tipoAcesso;

	@XmlElement(name = "id_acesso")
	public int idAcesso;

	@XmlElement(name = "dados")
	public FidelizDadosOut dados;

	@XmlElement(name = "txt_a_exibir")
	public String textoExibir;

	@XmlElement(name = "txt_a_imprimir")
	public String textoImprimir;

	@XmlElement(name = "resultado")
	public int resultado;

	@XmlElement(name = "mensagem_resultado")
	public String mensagemResultado;

	@XmlElement(name = "desconto_geral")
	public Double descontoGeral;

	/**
	 * With no wrapper element, each repeated cupompromos element becomes one list entry; the list
	 * stays null when none is present.
	 */
	@XmlElement(name = "cupompromos")
	public List<FidelizCupomPromoOut> cuponsPromo;
}
