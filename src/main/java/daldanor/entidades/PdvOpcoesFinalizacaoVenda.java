/*
 * Persistent option offered by a PDV when a sale is finished, stored by code: 1 printing, 2
 * e-mail, 3 options.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvOpcoesFinalizacaoVenda implements EnumPersistente {
	IMPRESSAO(1, "Impressão"),
	EMAIL(2, "E-mail"),
	OPCOES(3, "Opções");

	private final int codigo;
	private final String descricao;

	private PdvOpcoesFinalizacaoVenda(int codigo, String descricao) {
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
	public static PdvOpcoesFinalizacaoVenda fromCodigo(int codigo) {
		// Scans values() for the code. Anything other than 1, 2 or 3 gives null.
		for (PdvOpcoesFinalizacaoVenda item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
