/*
 * Carries a vale-gas operation to the CRM: store code, PDV code, customer CPF/CNPJ and operation
 * time, all filled by CrmUtils.outrasOperacoesToCrmValeGas from an OutrasOperacoes record, with no
 * logic of its own.
 */
package daldanor.integracao.crm;

import java.io.Serializable;
import java.util.Date;

public class CrmValeGas implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigoLoja;
	private int codigoPdv;
	private String cpfCnpj;
	private Date dataTransacao;

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public Date getDataTransacao() {
		return dataTransacao;
	}

	public void setDataTransacao(Date dataTransacao) {
		this.dataTransacao = dataTransacao;
	}

}
