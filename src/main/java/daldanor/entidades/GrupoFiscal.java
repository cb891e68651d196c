package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Fiscal group a store uses to pick the ICMS and PIS/COFINS rules of its merchandise.
 */
public class GrupoFiscal extends Entity<Integer> {
	private static final long serialVersionUID = 7553507098585928485L;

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
