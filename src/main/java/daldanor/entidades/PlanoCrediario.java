/*
 * Entity for a store credit plan: validity dates, allowed instalment counts and value range, days
 * between instalments, and the stores and finalizadoras it covers. Stores and finalizadoras are
 * stored as id strings in the row. They are turned into entity lists on first access through
 * LojaDao and FinalizadoraDao, then cached in transient fields.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.LojaDao;

import java.util.Date;
import java.util.List;

/**
 * Store credit plan. lojasId and finalizadorasId are comma-separated id lists; no store means
 * every store. A valorMax of 0 means no upper limit.
 */
public class PlanoCrediario extends Entity<Integer> {
	private static final long serialVersionUID = -776448854689784673L;

	private int codigo;
	private String descricao;
	private Date dataInicio;
	private Date dataFim;
	private int parcelasMin;
	private int parcelasMax;
	private double valorMin;
	private double valorMax;
	private int diasEntreParcelas;
	private String lojasId;
	private String finalizadorasId;
	/**
	 * Caches for the id strings. They are transient, so they are not serialized, and they stay
	 * null until the first getter call.
	 */
	private transient List<Loja> lojas;
	private transient List<Finalizadora> finalizadoras;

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

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	public int getParcelasMin() {
		return parcelasMin;
	}

	public void setParcelasMin(int parcelasMin) {
		this.parcelasMin = parcelasMin;
	}

	public int getParcelasMax() {
		return parcelasMax;
	}

	public void setParcelasMax(int parcelasMax) {
		this.parcelasMax = parcelasMax;
	}

	public double getValorMin() {
		return valorMin;
	}

	public void setValorMin(double valorMin) {
		this.valorMin = valorMin;
	}

	public double getValorMax() {
		return valorMax;
	}

	public void setValorMax(double valorMax) {
		this.valorMax = valorMax;
	}

	public int getDiasEntreParcelas() {
		return diasEntreParcelas;
	}

	public void setDiasEntreParcelas(int diasEntreParcelas) {
		this.diasEntreParcelas = diasEntreParcelas;
	}

	public String getLojasId() {
		return lojasId;
	}

	public void setLojasId(String lojasId) {
		this.lojasId = lojasId;
	}

	public String getFinalizadorasId() {
		return finalizadorasId;
	}

	public void setFinalizadorasId(String finalizadorasId) {
		this.finalizadorasId = finalizadorasId;
	}

	/**
	 * Loaded once; empty when the plan is not restricted to stores.
	 */
	public List<Loja> getLojas() {
		// Built once from lojasId by LojaDao.listByIds. A later setLojasId does not clear this
		// cache, so the list reflects the ids present at the first call.
		if (lojas == null) {
			lojas = Dao.getDao(LojaDao.class).listByIds(lojasId);
		}
		return lojas;
	}

	/**
	 * Same one-time load for finalizadorasId through FinalizadoraDao.listByIds. A later
	 * setFinalizadorasId leaves the cached list as it was.
	 */
	public List<Finalizadora> getFinalizadoras() {
		if (finalizadoras == null) {
			finalizadoras = Dao.getDao(FinalizadoraDao.class).listByIds(finalizadorasId);
		}
		return finalizadoras;
	}
}
