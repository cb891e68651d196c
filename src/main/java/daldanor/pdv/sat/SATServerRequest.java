/*
 * Serializable request sent to the remote SAT service. funcao picks which DaldanorSat call the
 * service runs, and the remaining fields hold the session number, activation code and the call's
 * other inputs, so the codes used here must match those the service reads.
 */
package daldanor.pdv.sat;

import java.io.Serializable;

/**
 * One call to the remote SAT service. funcao: 1 ConsultarSAT, 2 ConsultarStatusOperacional,
 * 3 ExtrairLogs, 4 ConsultarNumeroSessao, 5 EnviarDadosVenda, 6 CancelarUltimaVenda, 7 TesteFimAFim,
 * 8 ConsultarUltimaSessaoFiscal, 9 printout, 10 AssociarAssinatura, 99 connected clients.
 */
public class SATServerRequest implements Serializable {

	/**
	 * Must match the service's copy of this class, or deserializing the request fails.
	 */
	private static final long serialVersionUID = -1460350624958211745L;

	private int numerSessao;
	private String codigoAtivacao;
	private int funcao;
	private String mensagem;
	private String chaveAcesso;
	/**
	 * Typed Object, so whatever is put here must itself be serializable, or writing the request
	 * fails with NotSerializableException.
	 */
	private Object impressao;

	public int getNumerSessao() {
		return numerSessao;
	}

	public void setNumerSessao(int numerSessao) {
		this.numerSessao = numerSessao;
	}

	public String getCodigoAtivacao() {
		return codigoAtivacao;
	}

	public void setCodigoAtivacao(String codigoAtivacao) {
		this.codigoAtivacao = codigoAtivacao;
	}

	public int getFuncao() {
		return funcao;
	}

	public void setFuncao(int funcao) {
		this.funcao = funcao;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public Object getImpressao() {
		return impressao;
	}

	public void setImpressao(Object impressao) {
		this.impressao = impressao;
	}
}
