package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action D of the answer: a message for the customer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acao_D_mensagem", propOrder = {

})
public class AcaoDMensagem {
}
