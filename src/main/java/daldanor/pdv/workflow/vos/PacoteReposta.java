package daldanor.pdv.workflow.vos;

import daldanor.pdv.workflow.AcaoWork;

import java.util.List;

/**
 * Resposta de um serviço remoto a uma ação ou evento: as ações a executar no PDV, ou o erro. Uma
 * resposta com erro recusa o evento, mesmo sem mensagem.
 */
public class PacoteReposta {

	private boolean comErro;
	private String erro;
	private List<AcaoWork> acoes;

	public boolean isComErro() {
		return comErro || erro != null;
	}

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public List<AcaoWork> getAcoes() {
		return acoes;
	}

	public void setAcoes(List<AcaoWork> acoes) {
		this.acoes = acoes;
	}
}
