package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action F of the answer: a discount granted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "desconto", propOrder = {

})
public class Desconto {
}
