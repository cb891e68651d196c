/*
 * Carries one sale to the CRM. CrmUtils.vendaToCrm fills the header, item and payment fields. The
 * remaining fields (error, screen and receipt messages, informed BINs and PINs, cashback password
 * and value) are not set there and only carry values that callers store. Besides accessors, the
 * class only offers a check over its payment list.
 */
package daldanor.integracao.crm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrmVenda implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not filled by vendaToCrm; like the message, BIN, PIN and cashback fields below, it holds
	 * whatever a caller stores.
	 */
	private String erro;
	private String cpfCnpj;
	private int coo;
	private int nnf;
	private Date dataHora;
	private int codigoLoja;
	private String cnpjLoja;
	private int codigoPdv;
	private int codigoOperador;
	private String nomeOperador;
	private double valorBruto;
	private double valorLiquido;
	/**
	 * Holds the sale's plain subtotal discount, or the CRM discount when the sale has a CRM
	 * subtotal discount complement.
	 */
	private double descontoSubTotal;
	private double acrescimoSubTotal;
	/**
	 * Null unless the sale has a CRM subtotal discount.
	 */
	private String codigoPomocaoSubTotal;
	private String transacaoId;
	/**
	 * Starts as an empty list because vendaToCrm adds to the list returned by the getter instead
	 * of building a new one.
	 */
	private List<CrmVendaItem> itens = new ArrayList<>();
	private List<CrmVendaFinaliz> finalizadoras = new ArrayList<>();
	private boolean vendaCancelada;
	private boolean canceladoAberto;
	/**
	 * The sale's raw complementary data, the same text the transaction id is read from.
	 */
	private String context;

	private String msgTela;

	private String msgCupomFiscal;

	private String binsInformados;
	private String pinsInformados;

	private String chaveAcesso;
	/**
	 * Kept as text; "0" when the sale has no SAT/NFC-e record.
	 */
	private String nrSerieSat;
	private double valorTroco;
	private double valorAproxTrib;
	/**
	 * "SAT" for SAT sales; every other sale is labelled "NFCE".
	 */
	private String tipoEmissao;
	private String senhaCashback;
	private double valorCashback;

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public int getNnf() {
		return nnf;
	}

	public void setNnf(int nnf) {
		this.nnf = nnf;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public String getCnpjLoja() {
		return cnpjLoja;
	}

	public void setCnpjLoja(String cnpjLoja) {
		this.cnpjLoja = cnpjLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getNomeOperador() {
		return nomeOperador;
	}

	public void setNomeOperador(String nomeOperador) {
		this.nomeOperador = nomeOperador;
	}

	public int getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getDescontoSubTotal() {
		return descontoSubTotal;
	}

	public void setDescontoSubTotal(double descontoSubTotal) {
		this.descontoSubTotal = descontoSubTotal;
	}

	public double getAcrescimoSubTotal() {
		return acrescimoSubTotal;
	}

	public void setAcrescimoSubTotal(double acrescimoSubTotal) {
		this.acrescimoSubTotal = acrescimoSubTotal;
	}

	public String getCodigoPomocaoSubTotal() {
		return codigoPomocaoSubTotal;
	}

	public void setCodigoPomocaoSubTotal(String codigoPomocaoSubTotal) {
		this.codigoPomocaoSubTotal = codigoPomocaoSubTotal;
	}

	/**
	 * Returns the live list, so changes through it change this object.
	 */
	public List<CrmVendaItem> getItens() {
		return itens;
	}

	public void setItens(List<CrmVendaItem> itens) {
		this.itens = itens;
	}

	public List<CrmVendaFinaliz> getFinalizadoras() {
		return finalizadoras;
	}

	public void setFinalizadoras(List<CrmVendaFinaliz> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}

	public String getTransacaoId() {
		return transacaoId;
	}

	public void setTransacaoId(String transacaoId) {
		this.transacaoId = transacaoId;
	}

	public void setVendaCancelada(boolean vendaCancelada) {
		this.vendaCancelada = vendaCancelada;
	}

	public boolean isVendaCancelada() {
		return vendaCancelada;
	}

	public boolean isCanceladoAberto() {
		return canceladoAberto;
	}

	public void setCanceladoAberto(boolean canceladoAberto) {
		this.canceladoAberto = canceladoAberto;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getMsgTela() {
		return msgTela;
	}

	public void setMsgTela(String msgTela) {
		this.msgTela = msgTela;
	}

	public String getMsgCupomFiscal() {
		return msgCupomFiscal;
	}

	public void setMsgCupomFiscal(String msgCupomFiscal) {
		this.msgCupomFiscal = msgCupomFiscal;
	}

	public String getBinsInformados() {
		return binsInformados;
	}

	public void setBinsInformados(String binsInformados) {
		this.binsInformados = binsInformados;
	}

	public String getPinsInformados() {
		return pinsInformados;
	}

	public void setPinsInformados(String pinsInformados) {
		this.pinsInformados = pinsInformados;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getNrSerieSat() {
		return nrSerieSat;
	}

	public void setNrSerieSat(String nrSerieSat) {
		this.nrSerieSat = nrSerieSat;
	}

	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}

	public double getValorAproxTrib() {
		return valorAproxTrib;
	}

	public void setValorAproxTrib(double valorAproxTrib) {
		this.valorAproxTrib = valorAproxTrib;
	}

	public String getTipoEmissao() {
		return tipoEmissao;
	}

	public void setTipoEmissao(String tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}

	/**
	 * Returns true as soon as any payment is flagged to disregard CRM data. An empty payment list
	 * gives false. If setFinalizadoras stored null, the loop would throw.
	 */
	public boolean temFinalizadoraDesconsideraDadosCrm() {
		for (CrmVendaFinaliz f : getFinalizadoras()) {
			if (f.isDesconsideraDadosCrm()) {
				return true;
			}
		}

		return false;
	}

	public String getSenhaCashback() {
		return senhaCashback;
	}

	public void setSenhaCashback(String senhaCashback) {
		this.senhaCashback = senhaCashback;
	}

	public double getValorCashback() {
		return valorCashback;
	}

	public void setValorCashback(double valorCashback) {
		this.valorCashback = valorCashback;
	}

}
