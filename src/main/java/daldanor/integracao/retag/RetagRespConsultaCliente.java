/*
 * Serializable response bean that adds a client record to the codRetorno and codRetag it inherits
 * from RetagResposta, so one object carries both the result codes and the client data. Each field
 * is read and written only through its own getter and setter, which store and return the value as
 * given with no check, conversion or copy. Until a setter runs, number fields hold 0 and String
 * and Date fields hold null, so an unset field cannot be told apart from one set to 0 or null.
 */
package daldanor.integracao.retag;

import java.util.Date;

public class RetagRespConsultaCliente extends RetagResposta {

	/**
	 * Fixed serial version: a stream written with Java serialization reads back into this class
	 * only while this value matches.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A long here and in cliNroCPF, so any 64-bit value is accepted, including negatives and 0.
	 */
	private long cliCodigo;
	private int cliStatus;
	private String descrStatus;
	/**
	 * Kept as a binary double, so a decimal amount such as 0.10 is held as the nearest double
	 * rather than exactly.
	 */
	private double saldoDisponivel;
	private String codAutorizacao;
	/**
	 * Stored as a number, so leading zeros are not kept: a digit string "0123" parsed into this
	 * field reads back as 123.
	 */
	private long cliNroCPF;
	/**
	 * Identifiers, phone and address parts are Strings, so their text, including leading zeros and
	 * punctuation, is kept exactly as set.
	 */
	private String cliNroRG;
	private String cliFone;
	private String cliNome;
	private String cliEndereco;
	private String cliNroEndereco;
	private String cliComplEndereco;
	private String cliBairro;
	private String cliMunicipio;
	private String cliUF;
	/**
	 * A String, unlike cliNroCPF, so any formatting of the value survives.
	 */
	private String cliCEP;
	/**
	 * A mutable java.util.Date shared by reference: the getter returns this same object, so
	 * changing the returned Date changes this response too.
	 */
	private Date cliDataNascimento;
	/**
	 * Day numbers are stored without a range check, so 0 or values above 31 are kept as given.
	 */
	private int cliDiaVencimento;
	private int cliDiaCorte;
	/**
	 * Plain int codes, like trataStatus and proibeTipo1 to proibeTipo5; the class gives them no
	 * meaning and applies no check.
	 */
	private int inibePontos;
	/**
	 * Doubles with the same binary rounding as saldoDisponivel.
	 */
	private double cliFatorAcresc;
	private double cliPontosAtual;
	/**
	 * Shares the by-reference behaviour of cliDataNascimento.
	 */
	private Date dataHoraPontos;
	private int trataStatus;
	private String cliComplNome;
	private int proibeTipo1;
	private int proibeTipo2;
	private int proibeTipo3;
	private int proibeTipo4;
	private int proibeTipo5;
	private String cliRefEndereco;
	private String msgCupom;
	/**
	 * An int, unlike the double amount fields, so it holds whole numbers only.
	 */
	private int precoVenda1;
	
	public long getCliCodigo() {
		return cliCodigo;
	}
	
	public void setCliCodigo(long cliCodigo) {
		this.cliCodigo = cliCodigo;
	}
	
	public int getCliStatus() {
		return cliStatus;
	}
	
	public void setCliStatus(int cliStatus) {
		this.cliStatus = cliStatus;
	}
	
	public String getDescrStatus() {
		return descrStatus;
	}
	
	public void setDescrStatus(String descrStatus) {
		this.descrStatus = descrStatus;
	}
	
	public double getSaldoDisponivel() {
		return saldoDisponivel;
	}
	
	public void setSaldoDisponivel(double saldoDisponivel) {
		this.saldoDisponivel = saldoDisponivel;
	}
	
	public String getCodAutorizacao() {
		return codAutorizacao;
	}
	
	public void setCodAutorizacao(String codAutorizacao) {
		this.codAutorizacao = codAutorizacao;
	}
	
	public long getCliNroCPF() {
		return cliNroCPF;
	}
	
	public void setCliNroCPF(long cliNroCPF) {
		this.cliNroCPF = cliNroCPF;
	}
	
	public String getCliNroRG() {
		return cliNroRG;
	}
	
	public void setCliNroRG(String cliNroRG) {
		this.cliNroRG = cliNroRG;
	}
	
	public String getCliFone() {
		return cliFone;
	}
	
	public void setCliFone(String cliFone) {
		this.cliFone = cliFone;
	}
	
	public String getCliNome() {
		return cliNome;
	}
	
	public void setCliNome(String cliNome) {
		this.cliNome = cliNome;
	}
	
	public String getCliEndereco() {
		return cliEndereco;
	}
	
	public void setCliEndereco(String cliEndereco) {
		this.cliEndereco = cliEndereco;
	}
	
	public String getCliNroEndereco() {
		return cliNroEndereco;
	}
	
	public void setCliNroEndereco(String cliNroEndereco) {
		this.cliNroEndereco = cliNroEndereco;
	}
	
	public String getCliComplEndereco() {
		return cliComplEndereco;
	}
	
	public void setCliComplEndereco(String cliComplEndereco) {
		this.cliComplEndereco = cliComplEndereco;
	}
	
	public String getCliBairro() {
		return cliBairro;
	}
	
	public void setCliBairro(String cliBairro) {
		this.cliBairro = cliBairro;
	}
	
	public String getCliMunicipio() {
		return cliMunicipio;
	}
	
	public void setCliMunicipio(String cliMunicipio) {
		this.cliMunicipio = cliMunicipio;
	}
	
	public String getCliUF() {
		return cliUF;
	}
	
	public void setCliUF(String cliUF) {
		this.cliUF = cliUF;
	}
	
	public String getCliCEP() {
		return cliCEP;
	}
	
	public void setCliCEP(String cliCEP) {
		this.cliCEP = cliCEP;
	}
	
	public Date getCliDataNascimento() {
		return cliDataNascimento;
	}
	
	public void setCliDataNascimento(Date cliDataNascimento) {
		this.cliDataNascimento = cliDataNascimento;
	}
	
	public int getCliDiaVencimento() {
		return cliDiaVencimento;
	}
	
	public void setCliDiaVencimento(int cliDiaVencimento) {
		this.cliDiaVencimento = cliDiaVencimento;
	}
	
	public int getCliDiaCorte() {
		return cliDiaCorte;
	}
	
	public void setCliDiaCorte(int cliDiaCorte) {
		this.cliDiaCorte = cliDiaCorte;
	}
	
	public int getInibePontos() {
		return inibePontos;
	}
	
	public void setInibePontos(int inibePontos) {
		this.inibePontos = inibePontos;
	}
	
	public double getCliFatorAcresc() {
		return cliFatorAcresc;
	}
	
	public void setCliFatorAcresc(double cliFatorAcresc) {
		this.cliFatorAcresc = cliFatorAcresc;
	}
	
	public double getCliPontosAtual() {
		return cliPontosAtual;
	}
	
	public void setCliPontosAtual(double cliPontosAtual) {
		this.cliPontosAtual = cliPontosAtual;
	}
	
	public Date getDataHoraPontos() {
		return dataHoraPontos;
	}
	
	public void setDataHoraPontos(Date dataHoraPontos) {
		this.dataHoraPontos = dataHoraPontos;
	}

	public int getTrataStatus() {
		return trataStatus;
	}

	public void setTrataStatus(int trataStatus) {
		this.trataStatus = trataStatus;
	}

	public String getCliComplNome() {
		return cliComplNome;
	}

	public void setCliComplNome(String cliComplNome) {
		this.cliComplNome = cliComplNome;
	}

	public int getProibeTipo1() {
		return proibeTipo1;
	}

	public void setProibeTipo1(int proibeTipo1) {
		this.proibeTipo1 = proibeTipo1;
	}

	public int getProibeTipo2() {
		return proibeTipo2;
	}

	public void setProibeTipo2(int proibeTipo2) {
		this.proibeTipo2 = proibeTipo2;
	}

	public int getProibeTipo3() {
		return proibeTipo3;
	}

	public void setProibeTipo3(int proibeTipo3) {
		this.proibeTipo3 = proibeTipo3;
	}

	public int getProibeTipo4() {
		return proibeTipo4;
	}

	public void setProibeTipo4(int proibeTipo4) {
		this.proibeTipo4 = proibeTipo4;
	}

	public int getProibeTipo5() {
		return proibeTipo5;
	}

	public void setProibeTipo5(int proibeTipo5) {
		this.proibeTipo5 = proibeTipo5;
	}

	public String getCliRefEndereco() {
		return cliRefEndereco;
	}

	public void setCliRefEndereco(String cliRefEndereco) {
		this.cliRefEndereco = cliRefEndereco;
	}

	public String getMsgCupom() {
		return msgCupom;
	}

	public void setMsgCupom(String msgCupom) {
		this.msgCupom = msgCupom;
	}

	public int getPrecoVenda1() {
		return precoVenda1;
	}

	public void setPrecoVenda1(int precoVenda1) {
		this.precoVenda1 = precoVenda1;
	}	

}
