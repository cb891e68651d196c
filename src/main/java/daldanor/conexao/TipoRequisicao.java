package daldanor.conexao;

/**
 * The HTTP verb of a request made through Conexao.
 */
public enum TipoRequisicao {
	GET, POST, PUT;

	public String getTipo() {
		return name();
	}
}
