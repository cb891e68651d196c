/*
 * Entity for a receipt kind with a numeric code, a description and a RecebimentoTipo. It holds
 * plain getters and setters with no lazy loading.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class Recebimento extends Entity<Integer> {

	private static final long serialVersionUID = 5213389702871447214L;
	private int codigo;
	private String descricao;
	/**
	 * Stays null until set; no default type is assigned.
	 */
	private RecebimentoTipo tipo;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public RecebimentoTipo getTipo() {
		return tipo;
	}

	public void setTipo(RecebimentoTipo tipo) {
		this.tipo = tipo;
	}
}
