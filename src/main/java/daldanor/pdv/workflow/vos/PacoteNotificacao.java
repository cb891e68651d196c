/*
 * Outgoing message telling a remote service that an event happened, tagged with store and PDV
 * codes and an optional cookie. Only evento and dados have getters; the rest are write-only here.
 * The payload sits in PacoteDados.
 */
package daldanor.pdv.workflow.vos;

import daldanor.pdv.workflow.TipoEventoWorkFlow;

/**
 * Notificação de um evento a um serviço remoto; numAcao liga a resposta a um pedido de dados.
 */
public class PacoteNotificacao {

	/**
	 * Plain ints, so unset codes go out as 0.
	 */
	private int codigoLoja;
	private int codigoPdv;
	private TipoEventoWorkFlow evento;
	private String cookie;
	/**
	 * Integer, so it can be left null, unlike the int codes.
	 */
	private Integer numAcao;
	private PacoteDados dados;

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public TipoEventoWorkFlow getEvento() {
		return evento;
	}

	public void setEvento(TipoEventoWorkFlow evento) {
		this.evento = evento;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setNumAcao(Integer numAcao) {
		this.numAcao = numAcao;
	}

	public PacoteDados getDados() {
		return dados;
	}

	public void setDados(PacoteDados dados) {
		this.dados = dados;
	}
}
