/*
 * Names the three levels of the goods hierarchy (section, group, subgroup) with persisted codes 1
 * to 3 and labels. It offers lookups by label or by code.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoMercadoriaSecaoGrupoSubgrupo implements EnumPersistente {
	SECAO(1, "Seção"), GRUPO(2, "Grupo"), SUBGRUPO(3, "Subgrupo");

	private int codigo;
	private String descricao;

	private TipoMercadoriaSecaoGrupoSubgrupo(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * Compares against the accented label, ignoring case only. So "SEÇÃO" finds SECAO, but "secao"
	 * returns null, as does a null argument.
	 */
	public static TipoMercadoriaSecaoGrupoSubgrupo getFromDescricao(String descicao) {
		for (TipoMercadoriaSecaoGrupoSubgrupo e : values())
			if (e.getDescricao().equalsIgnoreCase(descicao)) return e;
		return null;
	}

	public static TipoMercadoriaSecaoGrupoSubgrupo fromCodigo(int codigo) {
		for (TipoMercadoriaSecaoGrupoSubgrupo e : values())
			if (e.getCodigo() == codigo) return e;
		return null;
	}

	/*
	 * Interface:
	 */

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

}
