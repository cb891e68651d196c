/*
 * Carries the result of a customer lookup or registration back from a CRM integration as a mutable
 * bean. It holds identity, contact and address data, the registration state, a price table code,
 * the cashback balance, transaction references, and the flags and field list that tell the sale
 * flow whether to ask for a registration update. Each accessor only reads or writes its field.
 * Nothing is validated or derived, so which fields are filled depends entirely on the code that
 * builds the answer.
 */
package daldanor.integracao.crm;

import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;

import java.util.Date;
import java.util.List;

/**
 * Answer of a CRM customer lookup or registration. mensagemErro null means the call went through;
 * configCrmCampoCadastroAtualiza lists the fields the CRM asks to confirm or update.
 */
public class CrmConsultaClienteResposta extends CrmResponse {

	/**
	 * Fixed at 1, so serialized instances stay readable as long as the field layout stays
	 * compatible. It must change if the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String cpfCnpj;
	private String nome;
	private String rg;
	/**
	 * java.util.Date is mutable and the setter stores the reference it receives, so later changes
	 * to that Date object show up here.
	 */
	private Date dataNascimento;
	private String telefone;
	private String logradouro;
	private String numero;
	private String bairro;
	private String municipio;
	/**
	 * Stored by reference and null until set; no empty list is created.
	 */
	private List<String> emails;
	private CrmTipoCadastro cadastrado;
	/**
	 * Primitive int, so a missing price table reads as 0 rather than null.
	 */
	private int tabelaPrecoCodigo;
	/**
	 * Boxed Double, so null (no cashback given) stays distinct from 0.0. Unboxing it into a double
	 * without a null check throws NullPointerException.
	 */
	private Double valorCashBack;
	private String transacaoId;
	private String context;
	private String mensagemErro;
	/**
	 * Primitive boolean, defaulting to false, so no update is requested unless the setter is
	 * called with true.
	 */
	private boolean solicitaAtualizacaoCadastral;
	/**
	 * Null until set, unlike the list fields of CrmVendaItem, so code iterating it must check for
	 * null first.
	 */
	private List<ConfigCrmCampoCadastroAtualiza> configCrmCampoCadastroAtualiza;

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public CrmTipoCadastro getCadastrado() {
		return cadastrado;
	}

	public void setCadastrado(CrmTipoCadastro cadastrado) {
		this.cadastrado = cadastrado;
	}

	public int getTabelaPrecoCodigo() {
		return tabelaPrecoCodigo;
	}

	public void setTabelaPrecoCodigo(int tabelaPrecoCodigo) {
		this.tabelaPrecoCodigo = tabelaPrecoCodigo;
	}

	public Double getValorCashBack() {
		return valorCashBack;
	}

	public void setValorCashBack(Double valorCashBack) {
		this.valorCashBack = valorCashBack;
	}

	public String getTransacaoId() {
		return transacaoId;
	}

	public void setTransacaoId(String transacaoId) {
		this.transacaoId = transacaoId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getMensagemErro() {
		return mensagemErro;
	}

	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}

	public boolean isSolicitaAtualizacaoCadastral() {
		return solicitaAtualizacaoCadastral;
	}

	public void setSolicitaAtualizacaoCadastral(boolean solicitaAtualizacaoCadastral) {
		this.solicitaAtualizacaoCadastral = solicitaAtualizacaoCadastral;
	}

	public List<ConfigCrmCampoCadastroAtualiza> getConfigCrmCampoCadastroAtualiza() {
		return configCrmCampoCadastroAtualiza;
	}

	public void setConfigCrmCampoCadastroAtualizar(List<ConfigCrmCampoCadastroAtualiza> configCrmCampoCadastroAtualiza) {
		this.configCrmCampoCadastroAtualiza = configCrmCampoCadastroAtualiza;
	}
}
