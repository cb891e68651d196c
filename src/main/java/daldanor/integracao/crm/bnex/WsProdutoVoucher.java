/*
 * A voucher's product set as unmarshalled by JAXB. It has no setters; every field is filled from
 * the XML and only read by callers.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Products of a voucher: their barcodes, the discount percentage and the quantity it covers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsProdutoVoucher")
public class WsProdutoVoucher {

	private String descricaoProduto;
	private BigDecimal percentualDesconto;
	private BigDecimal quantidade;
	/**
	 * Initialised to an empty list rather than null.
	 */
	private List<String> codigosBarrasProdutos = new ArrayList<>();

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public BigDecimal getPercentualDesconto() {
		return percentualDesconto;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public List<String> getCodigosBarrasProdutos() {
		return codigosBarrasProdutos;
	}
}
