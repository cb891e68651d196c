/*
 * Lists the ways a client can be identified, pairing each persisted code (1 to 4) with a label;
 * fromCodigo maps a stored code back to its constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoIdentificacaoCliente implements EnumPersistente {
	SEM_IDENTIFICACAO(1, "Sem identificação"), IDENTIFICADO(2, "Identificação de Cliente"),
	OUTROS_IDENTIFICADOS(3, "Outros identificados"), IDENTIFICADO_CRM(4, "Identificação por CRM");

	private int codigo;
	private String descricao;

	private TipoIdentificacaoCliente(int codigo, String descricao) {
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
	 * Returns null for any code outside 1 to 4, such as 0, so callers must handle a missing value.
	 */
	public static TipoIdentificacaoCliente fromCodigo(int codigo) {
		for (TipoIdentificacaoCliente item : values())
			if (item.getCodigo() == codigo) return item;
		return null;
	}

}
