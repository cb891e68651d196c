/*
 * Links a store and a merchandise to a service code and an ISS rate. Each relation is persisted as
 * an int id, with a transient object fetched lazily through its DAO. The object setters keep the
 * ids in step. The id setters leave the cached object alone, and the next get replaces it because
 * the ids no longer match.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaDao;

/**
 * Service (ISS) taxation of a merchandise in a store.
 */
public class ServicoTributacao extends Entity<Integer> {
	private static final long serialVersionUID = 3953534150356888952L;

	private int lojaId;
	private transient Loja loja;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;
	private String codigoServico;
	/**
	 * Rate kept as given; nothing here applies it to a value.
	 */
	private double aliqIss;

	public Loja getLoja() {
		// Fetches again when nothing is cached or setLojaId changed the id; a failed find passes
		// null on, which sets lojaId to 0.
		if (loja == null || loja.getId() != lojaId) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		// A null store clears the id to 0.
		this.lojaId = loja != null ? loja.getId() : 0;
		this.loja = loja;
	}

	public int getLojaId() {
		return lojaId;
	}

	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}

	public Mercadoria getMercadoria() {
		// Same lazy rule as getLoja, through MercadoriaDao.
		if (mercadoria == null || mercadoria.getId() != mercadoriaId) {
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		}
		return mercadoria;
	}

	public void setMercadoria(Mercadoria mercadoria) {
		this.mercadoriaId = mercadoria != null ? mercadoria.getId() : 0;
		this.mercadoria = mercadoria;
	}

	public int getMercadoriaId() {
		return mercadoriaId;
	}

	public void setMercadoriaId(int mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
	}

	public String getCodigoServico() {
		return codigoServico;
	}

	public void setCodigoServico(String codigoServico) {
		this.codigoServico = codigoServico;
	}

	public double getAliqIss() {
		return aliqIss;
	}

	public void setAliqIss(double aliqIss) {
		this.aliqIss = aliqIss;
	}
}
