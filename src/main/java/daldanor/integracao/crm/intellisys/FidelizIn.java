/*
 * Root Fideliz request element wrapping the dados body; tipoAcesso and idAcesso are ints and are
 * sent as 0 unless set.
 */
package daldanor.integracao.crm.intellisys;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Fideliz")
public class FidelizIn {

	@XmlElement(name = "tipo_acesso")
	public int tipoAcesso;

	@XmlElement(name = "id_acesso")
	public int idAcesso;

	@XmlElement(name = "dados")
	public FidelizDadosIn dados;
}
