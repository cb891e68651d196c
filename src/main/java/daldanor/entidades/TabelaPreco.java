/*
 * Price table entity: a user-facing code, separate from its entity id, and a description.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class TabelaPreco extends Entity<Integer> {
	private static final long serialVersionUID = -278890086618821674L;

	private int codigo;
	private String descricao;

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
}
