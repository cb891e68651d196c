/*
 * Two persisted adjustment kinds: discount with code 1 and surcharge with code 2.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Adjustment rows shown under a payment in the finalizadora grid.
 */
public enum TipoCompFinalizadoraValor implements EnumPersistente {
	DESCONTOITEM(1, "Desconto"),
	ACRESCIMOITEM(2, "Acréscimo");

	private int codigo;
	private String descricao;

	private TipoCompFinalizadoraValor(int codigo, String descricao) {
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
	 * Identity test; ACRESCIMOITEM is the only other constant, so false means surcharge.
	 */
	public boolean isDesconto() {
		return this == DESCONTOITEM;
	}

	public static TipoCompFinalizadoraValor fromCodigo(int codigo) {
		for (TipoCompFinalizadoraValor e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		// Gives null for any code but 1 and 2.
		return null;
	}
}
