package daldanor.tela;

import daldanor.tela.propriedades.PropriedadeGlobal;

/**
 * Cores que o leiaute pode informar por nome. PRIMARIA e SECUNDARIA seguem as cores globais do
 * leiaute.
 */
public enum DaldanorCor {

	BRANCO("#ffffff", "branco", "branca"),
	PRETO("#000000", "preto", "preta"),
	CINZA("#808080", "cinza"),
	VERMELHO("#ff0000", "vermelho", "vermelha"),
	VERDE("#008000", "verde"),
	AZUL("#0000ff", "azul"),
	AMARELO("#ffff00", "amarelo", "amarela"),
	LARANJA("#ffa500", "laranja"),
	PRIMARIA(null, "primaria"),
	SECUNDARIA(null, "secundaria");

	private String hexadecimal;
	private String[] descricoes;

	private DaldanorCor(String hexadecimal, String... descricoes) {
		this.hexadecimal = hexadecimal;
		this.descricoes = descricoes;
	}

	public String getHexadecimal() {
		if (this == PRIMARIA)
			return PropriedadeGlobal.getInstance().getCorPrimaria();
		if (this == SECUNDARIA)
			return PropriedadeGlobal.getInstance().getCorSecundaria();
		return hexadecimal;
	}

	/**
	 * Compara sem diferenciar maiúsculas; null ou nome desconhecido retorna null.
	 */
	public static DaldanorCor fromDescricao(String descricao) {
		for (DaldanorCor cor : values())
			for (String d : cor.descricoes)
				if (d.equalsIgnoreCase(descricao))
					return cor;
		return null;
	}
}
