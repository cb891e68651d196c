/*
 * Read-only description of a data prompt requested by a service: message, data type, allowed input
 * devices, default value and time limit. Only getters are shown, so values arrive already filled.
 */
package daldanor.pdv.workflow.vos;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.TipoDado;

import java.util.List;

/**
 * Dados da ação SOLICITA_DADOS: o que pedir ao operador; tempoEspera em segundos (0 sem limite).
 */
public class PacoteSolicitaDados {

	private String mensagem;
	private TipoDado tipoDado;
	/**
	 * List of devices the answer may come from; a null list is returned as is.
	 */
	private List<DispositivoEntrada> dispositivosPermitidos;
	private String valorPadrao;
	/**
	 * As an int it is 0 unless filled in, which means no time limit.
	 */
	private int tempoEspera;

	public String getMensagem() {
		return mensagem;
	}

	public TipoDado getTipoDado() {
		return tipoDado;
	}

	public List<DispositivoEntrada> getDispositivosPermitidos() {
		return dispositivosPermitidos;
	}

	public String getValorPadrao() {
		return valorPadrao;
	}

	public int getTempoEspera() {
		return tempoEspera;
	}
}
