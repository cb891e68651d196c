/*
 * Lists the kinds of OutrasOperacoes with a persisted numeric code, a display description and the
 * class used to decode each item's JSON document. Lookup works either by code or by description.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import com.google.gson.JsonObject;

public enum OutrasOperacoesTipo implements EnumPersistente{
	/**
	 * Codes are not in declaration order (title receipt is 5 while the next constant is 4, and
	 * some numbers are skipped), so always resolve a value through fromCodigo and never through
	 * ordinal().
	 */
	TROCA_FINALIZADORA_CUPOM(1, "Troca de finalizadora do cupom", JsonObject.class),
	CORRESPONDENTE_BANCARIO	(2, "Recebimento correspondente bancário", CorrespondenteBancario.class),
	CARTAO_GIFT				(3, "Gift card", CorrespondenteBancario.class),
	RECEBIMENTO_TITULO		(5, "Recebimento de títulos", Titulo.class),
	RECEBIMENTO_DIVERSO		(4, "Recebimento diversos", Titulo.class),
	/**
	 * SAQUE_PIX has no document class. Its total comes from payment lines, not from items.
	 */
	SAQUE_PIX				(9,	"Saque PIX", null),
	VENDA_GAS               (11, "Venda Gás", CorrespondenteBancario.class);
	
	private int codigo;
	private String descricao;
	private Class<?> clazz;
	
	<C> OutrasOperacoesTipo(int codigo, String descricao, Class<C> clazz) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.clazz = clazz;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@SuppressWarnings("unchecked")
	public <C> C getClazz() {
		return (C) clazz;
	}
	
	/**
	 * Matches ignoring case and returns null when no description matches.
	 */
	public static OutrasOperacoesTipo getFromDescricao(final String descricao) {
		for (OutrasOperacoesTipo e : values()) {
			if(e.getDescricao().equalsIgnoreCase(descricao))
				return e;
		}
		
		return null;
	}
	
	public static OutrasOperacoesTipo fromCodigo(int codigo) {
		for (OutrasOperacoesTipo item : OutrasOperacoesTipo.values()) {
			if (item.getCodigo() == codigo) {
				return item;
			}
		}
		return null;
	}
}
