package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Marks row id of table nome for deletion.
 */
public class EntidadeExclusao extends Entity<Long> {
	private static final long serialVersionUID = -1872082665712176084L;

	private String nome;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
