package daldanor.pdv;

/**
 * NF-e emission type (tpEmis), part of the access key.
 */
public enum TipoEmissao {
	NORMAL("1"),
	CONTINGENCIA_OFFLINE("9");

	private final String codigo;

	TipoEmissao(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
