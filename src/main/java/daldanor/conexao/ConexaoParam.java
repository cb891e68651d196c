/*
 * Holds the per-request settings that Conexao reads: the method, which is fixed at construction,
 * an optional path suffix, the body text, and the connect and read limits in seconds. Both limits
 * default to 10, and Conexao multiplies them by 1000.
 */
package daldanor.conexao;

/*
 * -------------------------------------------------------------------------------
 *    Objetivo: Armazenar parametros da conexao
 * -------------------------------------------------------------------------------
 */

public class ConexaoParam {

	private int tempoConexaoLimite;
	private int tempoLeituraLimite;
	/**
	 * Appended to the host after a slash, with a leading slash stripped by Conexao. Null means the
	 * host alone.
	 */
	private String complemento;
	/**
	 * Written as UTF-8 only when the method is not GET.
	 */
	private String request; // Informa a consulta
	private TipoRequisicao tipoRequisicao;

	public ConexaoParam(TipoRequisicao tipoRequisicao) {
		this.tipoRequisicao = tipoRequisicao;
		this.tempoConexaoLimite = 10;
		this.tempoLeituraLimite = 10;
	}

	public int getTempoConexaoLimite() {
		return tempoConexaoLimite;
	}

	public void setTempoConexaoLimite(int tempoConexaoLimite) {
		this.tempoConexaoLimite = tempoConexaoLimite;
	}

	public int getTempoLeituraLimite() {
		return tempoLeituraLimite;
	}

	public void setTempoLeituraLimite(int tempoLeituraLimite) {
		this.tempoLeituraLimite = tempoLeituraLimite;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public TipoRequisicao getTipoRequisicao() {
		return tipoRequisicao;
	}

}
