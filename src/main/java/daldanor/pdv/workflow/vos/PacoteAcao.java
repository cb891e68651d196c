package daldanor.pdv.workflow.vos;

/**
 * Ação de botão (servico.acao do leiaute) enviada a um serviço remoto.
 */
public class PacoteAcao {

	private int codigoLoja;
	private int codigoPdv;
	private String acao;
	private String cookie;

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getAcao() {
		return acao;
	}

	public void setAcao(String acao) {
		this.acao = acao;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
