package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action E of the answer: the list of offers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaoferta", propOrder = {

})
public class Listaoferta {
}
