/*
 * Lists the order states, each with a numeric code and a description exposed through
 * EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PedidoSituacao implements EnumPersistente {
	ABERTO(1, "Em aberto"), FECHADO(2, "Fechado/Encerrado"), CANCELADO(3, "Cancelado"), IMPORTADOERRO(4, "Importado com erro");
	
	private int codigo;
	private String descricao;
	
	private PedidoSituacao(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public int getCodigo() {
		return this.codigo;
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}
	
	/**
	 * Scans the constants in order and returns null for an unknown code: 2 gives FECHADO and 5
	 * gives null.
	 */
	public static PedidoSituacao fromCodigo(int codigo)  {
		for (PedidoSituacao e : PedidoSituacao.values()) {
			if (e.getCodigo() == codigo)
				return e;
		}
		return null;
	}
}
