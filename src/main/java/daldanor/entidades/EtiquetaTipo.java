package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Value kind carried by a scale label; codigo is the BAL_TIPO_ETIQUETA setting.
 */
public enum EtiquetaTipo implements EnumPersistente {
	PRECO(0, "Preço"),
	PESO(1, "Peso");

	private final int codigo;
	private final String descricao;

	private EtiquetaTipo(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static EtiquetaTipo fromCodigo(int codigo) {
		for (EtiquetaTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
