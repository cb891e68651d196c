/*
 * Quantity and unit price of one composition child for a given store and price table. Each of its
 * three references is an id with a transient cache that is loaded from its DAO on demand. The
 * object setters derive the id, using 0 for null, so the getters reload only when the id and the
 * cache diverge.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaComposicaoDao;
import daldanor.daos.TabelaPrecoDao;

/**
 * Quantity and unit price of a composition child in a store and price table.
 */
public class MercadoriaComposicaoPreco extends Entity<Integer> {
	private static final long serialVersionUID = -7973436077787560320L;

	/**
	 * Each int id is the persisted foreign key, and each transient object beside it is a cache of
	 * that key.
	 */
	private int mercadoriaComposicaoId;
	private transient MercadoriaComposicao mercadoriaComposicao;
	private int lojaId;
	private transient Loja loja;
	private int tabelaPrecoId;
	private transient TabelaPreco tabelaPreco;
	/**
	 * Both qtde and valor are doubles, so fractional quantities are allowed.
	 */
	private double qtde;
	private double valor;

	public MercadoriaComposicao getMercadoriaComposicao() {
		// A reload happens when the cache is empty or points at another composition, and its
		// result is stored through the setter.
		if (mercadoriaComposicao == null || mercadoriaComposicao.getId() != mercadoriaComposicaoId) {
			setMercadoriaComposicao(Dao.getDao(MercadoriaComposicaoDao.class).find(mercadoriaComposicaoId));
		}
		return mercadoriaComposicao;
	}

	public void setMercadoriaComposicao(MercadoriaComposicao mercadoriaComposicao) {
		this.mercadoriaComposicaoId = mercadoriaComposicao != null ? mercadoriaComposicao.getId() : 0;
		this.mercadoriaComposicao = mercadoriaComposicao;
	}

	public int getMercadoriaComposicaoId() {
		return mercadoriaComposicaoId;
	}

	public void setMercadoriaComposicaoId(int mercadoriaComposicaoId) {
		this.mercadoriaComposicaoId = mercadoriaComposicaoId;
	}

	public Loja getLoja() {
		// Follows the same reload-on-mismatch rule as the other references. This lojaId is also
		// what MercadoriaComposicao.getPreco compares with the store's id.
		if (loja == null || loja.getId() != lojaId) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		// Passing a null store stores id 0.
		this.lojaId = loja != null ? loja.getId() : 0;
		this.loja = loja;
	}

	public int getLojaId() {
		return lojaId;
	}

	/**
	 * Setting only the id keeps the old store cached until the next getLoja call detects the
	 * mismatch and reloads.
	 */
	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}

	public TabelaPreco getTabelaPreco() {
		// Same lazy lookup, applied to the price table.
		if (tabelaPreco == null || tabelaPreco.getId() != tabelaPrecoId) {
			setTabelaPreco(Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId));
		}
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPrecoId = tabelaPreco != null ? tabelaPreco.getId() : 0;
		this.tabelaPreco = tabelaPreco;
	}

	public int getTabelaPrecoId() {
		return tabelaPrecoId;
	}

	public void setTabelaPrecoId(int tabelaPrecoId) {
		this.tabelaPrecoId = tabelaPrecoId;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}
}
