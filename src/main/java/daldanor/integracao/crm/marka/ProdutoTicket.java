package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Offers of the customer ticket.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "produtoTicket", propOrder = {

})
public class ProdutoTicket {
}
