package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tag of the customer; the description of the first one may carry a subtotal discount percentage.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsCodigoTagCliente")
public class WsCodigoTagCliente {

	private String descricao;

	public String getDescricao() {
		return descricao;
	}
}
