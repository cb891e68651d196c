/*
 * Keyboard layout entity holding only a description beside the id it inherits from Entity.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class TecladoLeiaute extends Entity<Integer> {
	private static final long serialVersionUID = 4263862597268821456L;

	private String descricao;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
