package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.List;

/**
 * Card brand of a payment method. bins, stored comma separated, are the card prefixes the brand
 * accepts; null accepts any.
 */
public class Bandeira extends Entity<Integer> {
	private static final long serialVersionUID = 7553507098585928485L;

	private int codigo;
	private String descricao;
	private List<String> bins;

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

	public List<String> getBins() {
		return bins;
	}

	public void setBins(List<String> bins) {
		this.bins = bins;
	}
}
