/*
 * Entity for one instalment row of a credit plan: its number, a day count and a percentage. It is
 * tied to the plan by planoCrediarioId, and the plan object is loaded lazily.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PlanoCrediarioDao;

public class PlanoCrediarioParcela extends Entity<Integer> {
	private static final long serialVersionUID = 7893788405184598860L;

	private int planoCrediarioId;
	private transient PlanoCrediario planoCrediario;
	private int parcela;
	private int dias;
	private double percentual;

	/**
	 * Looks the plan up through PlanoCrediarioDao when none is cached or the cached plan's id
	 * differs from planoCrediarioId. This way a changed key wins over a stale object.
	 */
	public PlanoCrediario getPlanoCrediario() {
		if (planoCrediario == null || planoCrediario.getId() != planoCrediarioId) {
			setPlanoCrediario(Dao.getDao(PlanoCrediarioDao.class).find(planoCrediarioId));
		}
		return planoCrediario;
	}

	/**
	 * A null plan sets planoCrediarioId to 0 along with the cache.
	 */
	public void setPlanoCrediario(PlanoCrediario planoCrediario) {
		this.planoCrediarioId = planoCrediario != null ? planoCrediario.getId() : 0;
		this.planoCrediario = planoCrediario;
	}

	public int getPlanoCrediarioId() {
		return planoCrediarioId;
	}

	public void setPlanoCrediarioId(int planoCrediarioId) {
		this.planoCrediarioId = planoCrediarioId;
	}

	public int getParcela() {
		return parcela;
	}

	public void setParcela(int parcela) {
		this.parcela = parcela;
	}

	public int getDias() {
		return dias;
	}

	public void setDias(int dias) {
		this.dias = dias;
	}

	public double getPercentual() {
		return percentual;
	}

	public void setPercentual(double percentual) {
		this.percentual = percentual;
	}
}
