/*
 * Describes one sale as a serializable value object: store, PDV and operator codes, fiscal
 * numbers, customer identification, totals, and lists of items, finalizadoras, liberacoes and
 * fiscal records. Fields go through plain accessors without validation. The only logic is in three
 * derived getters, which scan registrosFiscais and return the first record in a given fiscal
 * situation, or null. Gson uses DateTimeAdapter for the sale timestamp and DateAdapter for the
 * customer's birth date, and the Schema annotations document the payload for OpenAPI.
 */
package daldanor.integracao.vos;

import daldanor.common.utils.Utils;
import daldanor.integracao.gson.DateAdapter;
import daldanor.integracao.gson.DateTimeAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.beans.Transient;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Schema(name = "Venda")
public class VendaInt implements Serializable {

	private static final long serialVersionUID = 1L;

	//header
	@Schema(description = "Código da loja em que ocorreu a venda", title = "N(9)", example = "2", minimum = "1")
	private int codigoLoja;
	
	@Schema(description = "CNPJ da loja em que ocorreu a venda", title = "T(14)", example = "10305668000100", maxLength = 14)
	private String cnpjLoja;
	
	@Schema(description = "Código do PDV que efetuou a venda", title = "N(9)", example = "2", minimum = "1")
	private int codigoPdv;
	
	/**
	 * Zero is a meaningful value here: per the schema it marks a sale cancelled while still open,
	 * even though the documented minimum is 1.
	 */
	@Schema(description = "Contador de ordem de operação, se a venda for cancelada antes de seu encerramento virá zero neste campo, indicando que a venda foi cancelada em aberto", title = "N(9)", example = "2", minimum = "1")
	private int coo;
	
	/**
	 * This is a wrapper type, so it stays null when no cancelled coo applies, unlike the primitive
	 * coo, which defaults to 0.
	 */
	@Schema(description = "Número do coo da venda que foi cancelada", title = "N(9)", example = "2", minimum = "1")
	private Integer cooCancelamento;
	
	/**
	 * This is also a wrapper, so a sale without a fiscal document number keeps null rather than 0.
	 */
	@Schema(description = "Número do documento fiscal", title = "N(9)")
	private Integer nf;
	
	/**
	 * This is a plain int with no check; only the schema text restricts it to 59 or 65.
	 */
	@Schema(description = "59 ou 65", title = "N(2)")
	private int modeloDocumento;
	
	@Schema(description = "Indicador de venda cancelada", title = "L")
	private boolean cancelada;
	
	/**
	 * This timestamp includes the time of day and is converted by DateTimeAdapter, while
	 * dataNascimentoCliente uses the date-only DateAdapter.
	 */
	@Schema(description = "Data/Hora da venda", title = "D")
	@JsonAdapter(DateTimeAdapter.class)
	private Date dataHora;
	
	@Schema(description = "Código do operador da venda", title = "N(9)", example = "2", minimum = "1")
	private int codigoOperador;

	@Schema(description = "CPF/CNPJ do cliente perante a nota fiscal do estado", title = "T(14)", example = "10305668000100", maxLength = 14)
	private String cpfCnpjNota;
	
	@Schema(description = "CPF/CNPJ do cliente (crediário / convenio / CRM)", title = "T(14)", example = "10305668000100", maxLength = 14)
	private String cpfCnpjCliente;
	
	@Schema(description = "Preenchido para quando a venda possui mercadoria para maiores que 18 anos", title = "T(15)", maxLength = 15)
	private String rgCliente;
	
	@Schema(description = "Preenchido para quando a venda possui mercadoria para maiores que 18 anos", title = "D")
	@JsonAdapter(DateAdapter.class)
	private Date dataNascimentoCliente;
	
	@Schema(description = "Valor bruto da venda", title = "N(15,2)", example = "2.35")
	private double valorBruto;
	
	/**
	 * The value is stored as given; nothing here recomputes it from valorBruto, descontosSubtotal
	 * and acrescimosSubtotal, so the sender must keep them consistent.
	 */
	@Schema(description = "Valor líquido da venda, considerando todos descontos e acréscimos", title = "N(15,2)", example = "2.35")
	private double valorLiquido;
	
	@Schema(description = "Valor de descontos aplicado no subtotal da venda", title = "N(15,2)", example = "2.35")
	private double descontosSubtotal;
	
	@Schema(description = "Valor de acréscimos aplicado no subtotal da venda", title = "N(15,2)", example = "2.35")
	private double acrescimosSubtotal;
	
	/**
	 * These lists stay null when absent from the JSON. The derived getters below guard
	 * registrosFiscais, but callers of the list getters must check for null themselves.
	 */
	@Schema(description = "Itens da venda")
	private List<VendaItemInt> itens;
	
	@Schema(description = "Finalizadoras da venda")
	private List<FinalizadoraValorInt> finalizadoras;

	@Schema(description = "Liberações que ocorreram total da venda, não entra aqui de item e nem de FINALIZADORA")
	private List<LiberacaoInt> liberacoes;
	
	@Schema(description = "Registros fiscais da venda")
	private List<RegistroFiscalInt> registrosFiscais;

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

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public Integer getCooCancelamento() {
		return cooCancelamento;
	}

	public void setCooCancelamento(Integer cooCancelamento) {
		this.cooCancelamento = cooCancelamento;
	}

	public Integer getNf() {
		return nf;
	}

	public void setNf(Integer nf) {
		this.nf = nf;
	}

	public boolean isCancelada() {
		return cancelada;
	}

	public void setCancelada(boolean cancelada) {
		this.cancelada = cancelada;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public int getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public String getCpfCnpjNota() {
		return cpfCnpjNota;
	}

	public void setCpfCnpjNota(String cpfCnpjNota) {
		this.cpfCnpjNota = cpfCnpjNota;
	}

	public String getCpfCnpjCliente() {
		return cpfCnpjCliente;
	}

	public void setCpfCnpjCliente(String cpfCnpjCliente) {
		this.cpfCnpjCliente = cpfCnpjCliente;
	}

	public String getRgCliente() {
		return rgCliente;
	}

	public void setRgCliente(String rgCliente) {
		this.rgCliente = rgCliente;
	}

	public Date getDataNascimentoCliente() {
		return dataNascimentoCliente;
	}

	public void setDataNascimentoCliente(Date dataNascimentoCliente) {
		this.dataNascimentoCliente = dataNascimentoCliente;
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

	public double getDescontosSubtotal() {
		return descontosSubtotal;
	}

	public void setDescontosSubtotal(double descontosSubtotal) {
		this.descontosSubtotal = descontosSubtotal;
	}

	public double getAcrescimosSubtotal() {
		return acrescimosSubtotal;
	}

	public void setAcrescimosSubtotal(double acrescimosSubtotal) {
		this.acrescimosSubtotal = acrescimosSubtotal;
	}

	public int getModeloDocumento() {
		return modeloDocumento;
	}

	public void setModeloDocumento(int modeloDocumento) {
		this.modeloDocumento = modeloDocumento;
	}

	public List<VendaItemInt> getItens() {
		return itens;
	}

	public void setItens(List<VendaItemInt> itens) {
		this.itens = itens;
	}

	public List<FinalizadoraValorInt> getFinalizadoras() {
		return finalizadoras;
	}

	public void setFinalizadoras(List<FinalizadoraValorInt> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}

	public List<LiberacaoInt> getLiberacoes() {
		return liberacoes;
	}

	public void setLiberacoes(List<LiberacaoInt> liberacoes) {
		this.liberacoes = liberacoes;
	}

	public List<RegistroFiscalInt> getRegistrosFiscais() {
		return registrosFiscais;
	}

	public void setRegistrosFiscais(List<RegistroFiscalInt> registrosFiscais) {
		this.registrosFiscais = registrosFiscais;
	}
	
	/**
	 * This is java.beans.Transient, not the transient field modifier: it marks the derived
	 * property for java.beans introspection. Gson serializes fields, not getters, so it never
	 * emits this value.
	 */
	@Transient
	public RegistroFiscalInt getRegistroFiscal() {
		// The guard avoids iterating a null list; when Utils.nullOrEmpty reports the list, the
		// method falls through to null.
		if (!Utils.nullOrEmpty(registrosFiscais)) {
			for (RegistroFiscalInt reg : registrosFiscais) {
				// Returns the first record, in list order, whose situacao Utils.in finds among the
				// two sent situations; for the list [CANCELADA, ENVIADA] it returns the second
				// element. Every element must be non-null, since getSituacao is called on each
				// one.
				if (Utils.in(reg.getSituacao(), new Object[] {SituacaoFiscalInt.ENVIADA, SituacaoFiscalInt.ENVIADA_CONTINGENCIA})) {
					return reg;					
				}
			}
		}
		// A null result means no sent record exists, which also covers a null or empty list.
		return null;
	}

	/**
	 * Uses the same scan as getRegistroFiscal, but matches the two cancelled situations.
	 */
	@Transient
	public RegistroFiscalInt getRegistroFiscalCanc() {
		if (!Utils.nullOrEmpty(registrosFiscais)) {
			for (RegistroFiscalInt reg : registrosFiscais) {
				if (Utils.in(reg.getSituacao(), new Object[] {SituacaoFiscalInt.CANCELADA, SituacaoFiscalInt.CANCELADA_CONTIGENCIA})) {
					return reg;					
				}
			}
		}
		return null;
	}

	@Transient
	public RegistroFiscalInt getRegistroFiscalInutilizada() {
		if (!Utils.nullOrEmpty(registrosFiscais)) {
			for (RegistroFiscalInt reg : registrosFiscais) {
				// Only the single contingency constant is matched, so a record in any other
				// situation is never returned by this getter.
				if (Utils.in(reg.getSituacao(), new Object[] {SituacaoFiscalInt.INUTILIZADA_CONTIGENCIA})) {
					return reg;					
				}
			}
		}
		return null;
	}

}
