/*
 * Unmarshalled answer shared by every Bnex operation. Callers map codigoRetorno through
 * TipoRetorno.fromCodigo, which gives null for any code it does not list.
 */
package daldanor.integracao.crm.bnex;

import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer of the CRM web service. codigoRetorno is a TipoRetorno code; situacaoCadastro 1 and 2
 * mean an incomplete registration, 3 a complete one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsRetorno")
public class WsRetorno {

	private int codigoRetorno;
	private String msgRetorno;
	private int codigoPreco;
	/**
	 * Integer rather than int, so a missing situacaoCadastro stays null instead of reading as 0.
	 */
	private Integer situacaoCadastro;
	private String informacaoCliente;
	private WsCliente cliente;
	/**
	 * Like vouchers, this stays null when the answer carries no such elements, so check it before
	 * iterating.
	 */
	private List<WsCodigoTagCliente> codigosTagsClientes;
	private List<WsVoucher> vouchers;

	public int getCodigoRetorno() {
		return codigoRetorno;
	}

	public String getMsgRetorno() {
		return msgRetorno;
	}

	public int getCodigoPreco() {
		return codigoPreco;
	}

	public Integer getSituacaoCadastro() {
		return situacaoCadastro;
	}

	public String getInformacaoCliente() {
		return informacaoCliente;
	}

	public WsCliente getCliente() {
		return cliente;
	}

	public List<WsCodigoTagCliente> getCodigosTagsClientes() {
		return codigosTagsClientes;
	}

	public List<WsVoucher> getVouchers() {
		return vouchers;
	}
}
