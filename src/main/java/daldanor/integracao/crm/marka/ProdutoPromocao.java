package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Products on promotion.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "produtoPromocao", propOrder = {

})
public class ProdutoPromocao {
}
