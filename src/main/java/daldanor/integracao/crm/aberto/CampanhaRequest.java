package daldanor.integracao.crm.aberto;

/**
 * Campaign list query of the store. It goes as the query string of a GET, not as JSON.
 */
public class CampanhaRequest extends AbertoRequest {

	private Tipo tipo;

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	public enum Tipo {
		CAMPANHA(1);

		private final int codigo;

		private Tipo(int codigo) {
			this.codigo = codigo;
		}

		public int getCodigo() {
			return codigo;
		}
	}
}
