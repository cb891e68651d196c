/*
 * Holds one sale line for the CRM SOAP call. JAXB reads the private fields directly through field
 * access, so the setters serve only the calling code. valordesconto is the only field with a
 * getter, which lets callers read back the discount set on an item.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Sale item sent to the CRM; valorunitario is net of the item discounts and surcharges.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsItemVenda")
public class WsItemVenda {

	private String codigobarraproduto;
	private String descricaoproduto;
	/**
	 * BigDecimal keeps fractional quantities exact in the XML.
	 */
	private BigDecimal quantidade;
	private BigDecimal valorunitario;
	private BigDecimal valordesconto;

	public void setCodigobarraproduto(String codigobarraproduto) {
		this.codigobarraproduto = codigobarraproduto;
	}

	public void setDescricaoproduto(String descricaoproduto) {
		this.descricaoproduto = descricaoproduto;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public void setValorunitario(BigDecimal valorunitario) {
		this.valorunitario = valorunitario;
	}

	public BigDecimal getValordesconto() {
		return valordesconto;
	}

	public void setValordesconto(BigDecimal valordesconto) {
		this.valordesconto = valordesconto;
	}
}
