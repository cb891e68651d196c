/*
 * Gradient kinds, each with a lowercase description.
 */
package daldanor.tela;

public enum TipoGradiente {
	
	ESCURECER("escurecer"),
	CLAREAR("clarear"),
	NENHUM("nenhum");
	
	private String descricao;
	

	private TipoGradiente(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Matches against the constant name ignoring case, e.g. "Clarear" gives CLAREAR; unknown or
	 * null input gives null.
	 */
	public static TipoGradiente fromDescricao(String descricao) {
		for (TipoGradiente tipo : TipoGradiente.values()) {
			if (tipo.name().equalsIgnoreCase(descricao))
				return tipo;
		}

		return null;
	}
}
