/*
 * Classifies goods as product, service, composition or container, with an immutable persisted code
 * and label per constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoMercadoria implements EnumPersistente {
	PRODUTO(1, "Mercadoria"), SERVICO(2, "Serviço"), COMPOSICAO(3, "Composição"), VASILHAME(4, "Vasilhame");

	private final int codigo;
	private final String descricao;

	TipoMercadoria(int codigo, String descricao) {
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
	 * Scans the four constants; a code outside 1 to 4 returns null.
	 */
	public static TipoMercadoria fromCodigo(int codigo) {
		for (TipoMercadoria item : values())
			if (item.getCodigo() == codigo) return item;
		return null;
	}
}
