/*
 * Distinguishes the IBPT tax category of an item: goods, NBS-classified service, or service under
 * Lei Complementar 116. Each has a code from 0 to 2 and a fixed label.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoTributacaoIBPT implements EnumPersistente {
	MERCADORIA(0, "Mercadoria"), SERVICO_NBS(1, "Serviço NBS - Norma Brasileira de Serviço"),
	SERVICO_LEI_COMPLEMENTAR(2, "Serviço Lei Complementar 116");

	private final int codigo;
	private final String descricao;

	private TipoTributacaoIBPT(int codigo, String descricao) {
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
	 * 0 maps to MERCADORIA, not to a missing value. Codes above 2, or negative ones, return null.
	 */
	public static TipoTributacaoIBPT fromCodigo(int codigo) {
		for (TipoTributacaoIBPT item : values())
			if (item.getCodigo() == codigo) return item;
		return null;
	}

}
