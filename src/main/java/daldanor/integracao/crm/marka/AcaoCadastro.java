package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Customer registration data sent in AtualizaCadastro.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoCadastro", propOrder = {

})
public class AcaoCadastro {
}
