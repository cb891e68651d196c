package daldanor.pdv;

/**
 * Fiscal document models, by their code in the access key.
 */
public enum ModeloDocSatNfce {
	MODELO_SAT("59"),
	MODELO_NFCE("65");

	private final String codigo;

	ModeloDocSatNfce(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
