package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action H of the answer: the customer balance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acao_H_saldo", propOrder = {

})
public class AcaoHSaldo {
}
