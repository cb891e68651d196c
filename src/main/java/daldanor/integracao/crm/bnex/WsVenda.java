/*
 * Sale header for the insereVenda and estornaVenda calls, written by JAXB through field access.
 * The setters are the only way to fill it, and dataHora is converted to text as it is set.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Sale header sent to the CRM.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsVenda")
public class WsVenda {

	private String cpf;
	private long numeroCupom;
	/**
	 * Kept in its xs:dateTime text form, which is what goes in the XML and in the JSON log.
	 */
	private String dataHora;
	/**
	 * The store code is numeric, while codigoPdv below is free text.
	 */
	private int codigoLoja;
	private String codigoPdv;
	/**
	 * BigDecimal keeps the totals exact in the XML, with no binary rounding of cents.
	 */
	private BigDecimal valorTotalLiquido;
	private BigDecimal valorDesconto;
	private String origemVenda;
	private String nomeOperador;

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public void setNumeroCupom(long numeroCupom) {
		this.numeroCupom = numeroCupom;
	}

	/**
	 * Converts at once to xs:dateTime text. A null calendar leaves dataHora null instead of
	 * throwing.
	 */
	public void setDataHora(XMLGregorianCalendar dataHora) {
		this.dataHora = dataHora == null ? null : dataHora.toXMLFormat();
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public void setCodigoPdv(String codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public void setValorTotalLiquido(BigDecimal valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public void setOrigemVenda(String origemVenda) {
		this.origemVenda = origemVenda;
	}

	public void setNomeOperador(String nomeOperador) {
		this.nomeOperador = nomeOperador;
	}
}
