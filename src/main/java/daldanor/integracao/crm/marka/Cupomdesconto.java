package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action G of the answer: a discount coupon.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cupomdesconto", propOrder = {

})
public class Cupomdesconto {
}
