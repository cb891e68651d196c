package daldanor.integracao.crm.bnex;

import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.CrmSoapCliente;

import java.util.List;

/**
 * Client of the Bnex CRM SOAP web services: the sales service at hostName and, when configured,
 * the customer data service at hostNameConsultaCliente. Every operation answers a WsRetorno.
 */
public class BnexService {

	private static final String NAMESPACE = "http://ws.bnex/";

	private final CrmSoapCliente servicoVenda;
	private final CrmSoapCliente servicoCliente;

	public BnexService(String hostName, String hostNameConsultaCliente) {
		servicoVenda = new CrmSoapCliente(hostName);
		servicoCliente = StringUtil.nullOrEmpty(hostNameConsultaCliente) ? null : new CrmSoapCliente(hostNameConsultaCliente);
	}

	public WsRetorno consultaCliente(String cpf, String codigoEmpresa) {
		return servicoVenda.chama(NAMESPACE, "identificaCliente", WsRetorno.class, "cpf", cpf, "codigoEmpresa", codigoEmpresa);
	}

	public boolean temUrlServidorObtemDadosCliente() {
		return servicoCliente != null;
	}

	/**
	 * Needs the customer data service (temUrlServidorObtemDadosCliente).
	 */
	public WsRetorno obtemDadosCliente(String cpf) {
		return servicoCliente.chama(NAMESPACE, "obtemDadosCliente", WsRetorno.class, "cpf", cpf);
	}

	/**
	 * A null voucher list sends no voucher.
	 */
	public WsRetorno enviaVenda(WsVenda venda, List<WsItemVenda> itens, List<WsPagamento> pagamentos, List<WsUtilizacaoVoucher> vouchers) {
		return servicoVenda.chama(NAMESPACE, "insereVenda", WsRetorno.class, "venda", venda, "itens", itens, "pagamentos", pagamentos, "vouchers", vouchers);
	}

	public WsRetorno estornaVenda(WsVenda venda) {
		return servicoVenda.chama(NAMESPACE, "estornaVenda", WsRetorno.class, "venda", venda);
	}
}
