/*
 * Enumerates the kinds of value entry, each with a numeric code and a display description, and
 * looks them up by either one.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvValorTipo implements EnumPersistente {

	REFORCO(1, "Reforço"),
	SANGRIA(2, "Sangria"),
	RETIRADA(3, "Retirada"),
	MOVDIARIO(4, "Mov. Diário"),
	ABERTURA(5, "Abertura"),
	FECHAMENTOOPERADOR(6, "Fechamento Operador"),
	REDUCAOZ(7, "Redução Z");
	
	private int codigo;
	private String descricao;
	
	private PdvValorTipo(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public int getCodigo() {
		return codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Returns null for any code outside 1 to 7.
	 */
	public static PdvValorTipo fromCodigo(int codigo) {
		for (PdvValorTipo e : values()) {
			if (e.getCodigo() == codigo) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Case-insensitive, so "sangria" returns SANGRIA; an unmatched or null description returns
	 * null.
	 */
	public static PdvValorTipo getFromDescricao ( String descricao) {
		for (PdvValorTipo e : values()) {
			if (e.getDescricao ().equalsIgnoreCase(descricao)) {
				return e;
			}
		}
		return null;
	}
}
