/*
 * Plain entity with a numeric code, a description and a HistoricoTipo that classifies the text. It
 * has only getters and setters.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Reason text chosen for a release or a cash movement.
 */
public class Historico extends Entity<Integer> {

	private static final long serialVersionUID = -2870563614528742517L;
	private int codigo;
	private String descricao;
	/**
	 * The enum is stored next to codigo and descricao. Nothing in this class ties the text to any
	 * particular movement.
	 */
	private HistoricoTipo tipo;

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

	public HistoricoTipo getTipo() {
		return tipo;
	}

	public void setTipo(HistoricoTipo tipo) {
		this.tipo = tipo;
	}
}
