package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Offers based on the customer habits.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "produtoHabito", propOrder = {

})
public class ProdutoHabito {
}
