package daldanor.tela;

/**
 * Ação remota de um botão do leiaute ("servico.acao") com o parâmetro enviado junto.
 */
public class AcaoBotao {

	private String acao;
	private String parametro;

	public AcaoBotao(String acao, String parametro) {
		this.acao = acao;
		this.parametro = parametro;
	}

	public String getAcao() {
		return acao;
	}

	public void setAcao(String acao) {
		this.acao = acao;
	}

	public String getParametro() {
		return parametro;
	}
}
