package daldanor.pdv.workflow.vos;

import daldanor.pdv.workflow.WorkFlowEvento;

import java.util.List;

/**
 * Resposta do controle: os eventos que o serviço monitora, ou o erro.
 */
public class PacoteRepostaControle {

	private String erro;
	private List<WorkFlowEvento> eventos;

	public String getErro() {
		return erro;
	}

	public List<WorkFlowEvento> getEventos() {
		return eventos;
	}
}
