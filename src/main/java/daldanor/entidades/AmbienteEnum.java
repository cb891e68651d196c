package daldanor.entidades;

/**
 * Fiscal document environment. codigo is the tpAmb text sent to the tax authority.
 */
public enum AmbienteEnum {
	PRODUCAO("1", "Produção"),
	HOMOLOGACAO("2", "Homologação");

	private final String codigo;
	private final String descricao;

	private AmbienteEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static AmbienteEnum getAmiente(String codigo) {
		for (AmbienteEnum item : values()) {
			if (item.codigo.equals(codigo)) {
				return item;
			}
		}
		return null;
	}
}
