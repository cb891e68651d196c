package daldanor.pdv.workflow;

/**
 * Uma ação da resposta de um serviço remoto. numAcao volta na notificação que responde a ela.
 */
public class AcaoWork {

	private TipoAcaoWork acao;
	private int numAcao;
	private String dados;

	public TipoAcaoWork getAcao() {
		return acao;
	}

	public void setAcao(TipoAcaoWork acao) {
		this.acao = acao;
	}

	public int getNumAcao() {
		return numAcao;
	}

	public void setNumAcao(int numAcao) {
		this.numAcao = numAcao;
	}

	public String getDados() {
		return dados;
	}

	public void setDados(String dados) {
		this.dados = dados;
	}
}
