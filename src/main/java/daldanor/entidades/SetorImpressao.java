/*
 * Print sector with its own code and description, tied to one PDV device by pdvDispositivoId. The
 * PdvDispositivo object is transient. It is fetched through PdvDispositivoDao when first asked for
 * or when the id has changed.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDispositivoDao;

/**
 * Preparation sector that prints the elements of a sale on its own printer device.
 */
public class SetorImpressao extends Entity<Integer> {
	private static final long serialVersionUID = 7553507098585928485L;

	/**
	 * Code of its own, separate from the inherited entity id.
	 */
	private int codigo;
	private String descricao;
	private int pdvDispositivoId;
	private transient PdvDispositivo pdvDispositivo;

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

	public PdvDispositivo getPdvDispositivo() {
		// A lookup that finds nothing passes null to the setter, which resets pdvDispositivoId to
		// 0.
		if (pdvDispositivo == null || pdvDispositivo.getId() != pdvDispositivoId) {
			setPdvDispositivo(Dao.getDao(PdvDispositivoDao.class).find(pdvDispositivoId));
		}
		return pdvDispositivo;
	}

	public void setPdvDispositivo(PdvDispositivo pdvDispositivo) {
		this.pdvDispositivoId = pdvDispositivo != null ? pdvDispositivo.getId() : 0;
		this.pdvDispositivo = pdvDispositivo;
	}

	public int getPdvDispositivoId() {
		return pdvDispositivoId;
	}

	public void setPdvDispositivoId(int pdvDispositivoId) {
		this.pdvDispositivoId = pdvDispositivoId;
	}
}
