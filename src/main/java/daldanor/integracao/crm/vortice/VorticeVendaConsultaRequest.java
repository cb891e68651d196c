/*
 * Request body of venda/consulta, serialised by Gson. It carries the sale identification (company,
 * PDV, coo, date and time, tag), the customer document, the voucher codes and the items.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.List;

/**
 * Price lookup of a sale in progress, with the vouchers typed at the PDV.
 */
public class VorticeVendaConsultaRequest {

	private String codigoEmpresa;
	private int codigoPdv;
	private int coo;
	private String dataHora;
	private String tag;
	private String cpfCnpj;
	/**
	 * Both lists start empty and are filled through their getters; vouchers holds the codes as
	 * typed.
	 */
	private List<String> vouchers = new ArrayList<>();
	private List<VorticeProduto> produtos = new ArrayList<>();

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public List<String> getVouchers() {
		return vouchers;
	}

	public List<VorticeProduto> getProdutos() {
		return produtos;
	}
}
