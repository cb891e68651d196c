/*
 * Holds the current state of one terminal as an Entity with a Long key: its PdvStatus, the linked
 * Pdv, active Venda and operator, fiscal and financial dates, license data, scale weights and a
 * customer context kept in the ctx fields. Each linked object is stored as a numeric id plus a
 * transient cached instance, so serialization keeps only the id. Setters that take an object copy
 * its id, or 0 for null, and getPdv and getOperadorAtivo reload through a DAO whenever the cache
 * is empty or its id no longer matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;

import java.util.Date;

public class PdvLocal extends Entity<Long> {
	private static final long serialVersionUID = -2578756909506169167L;

	private PdvStatus status;
	
	private int pdvId;
	private transient Pdv pdv;
	
	private long vendaAtivaId;
	/**
	 * No getter reloads this cache on demand: only setVendaAtivaId or setVendaAtiva fill it, so
	 * after deserialization getVendaAtiva returns null even when vendaAtivaId is nonzero.
	 */
	private transient Venda vendaAtiva;
	
	private Date dataFiscal;
	private Date dataFinanceira;

	
	private int operadorAtivoId;
	private transient Usuario operadorAtivo;
	private Date ultimaCarga;
	private Date validadeLicenca;
	private boolean utilizaFiscalLicenca;
	private boolean utilizaTefLicenca;
	
	
	private String workCookie;
	
	
	
	private String ctxCpfCnpjCliente;
	private String ctxRgCliente;
	private String ctxNomeCliente;
	private Date ctxDataNascimentoCliente;
	private boolean ctxConsultaCRM;
	private boolean ctxImprimeCupom;
	private int ctxUtilizaCpfCnpjNota;
    private double ultimoPesoSelf;
    private double taraPesoSelf;
    //este eh o cpf imputado antes do inicio da venda
    private String ctxCpfCnpj;
    private int ctxTabelaPrecoId;
    private String ctxTransacaoId;
    private int ultimaSessaoSat;
    private String cnpjLojaValidacao;
    private String ctxEmailCliente;
    
	public PdvStatus getStatus() {
		return status;
	}

	public void setStatus(PdvStatus status) {
		this.status = status;
	}

	/**
	 * Changes only the id; getPdv sees the mismatch with the cached terminal and reloads on its
	 * next call.
	 */
	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	public int getPdvId() {
		return pdvId;
	}

	public Pdv getPdv() {
		// Reloads when nothing is cached or the id changed since the last load, and runs the
		// lookup even when pdvId is 0. The result goes through setPdv, so a null result sets pdvId
		// to 0.
		if (pdv == null || pdvId != pdv.getId()) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		return pdv;
	}

	public void setPdv(Pdv pdv) {
		if (pdv != null)
			pdvId = pdv.getId();
		else
			pdvId = 0;

		this.pdv = pdv;
	}

	public long getVendaAtivaId() {
		return vendaAtivaId;
	}

	public void setVendaAtivaId(long vendaAtivaId) {
		this.vendaAtivaId = vendaAtivaId;
		// The query matches both this terminal and the id, so pdvId must be set first; with pdvId
		// 3 and id 42 the filter reads "pdvId = 3 and id = 42". A null result passes through
		// setVendaAtiva and resets vendaAtivaId to 0. Zero or negative ids skip the query and drop
		// the cached sale but keep the given id.
		if (this.vendaAtivaId > 0)
			setVendaAtiva(Dao.getDaoMov(VendaDao.class).firstResult("pdvId = " +  pdvId + " and id = " + this.vendaAtivaId));
		else
			vendaAtiva = null;
	}

	public Venda getVendaAtiva() {
		return vendaAtiva;
	}

	public void setVendaAtiva(Venda vendaAtiva) {
		if (vendaAtiva != null)
			this.vendaAtivaId = vendaAtiva.getId();
		else
			this.vendaAtivaId = 0;
		this.vendaAtiva = vendaAtiva;
	}

	public Date getDataFiscal() {
		return dataFiscal;
	}

	public void setDataFiscal(Date dataFiscal) {
		this.dataFiscal = dataFiscal;
	}

	public int getOperadorAtivoId() {
		return operadorAtivoId;
	}

	/**
	 * Changes only the id; the cached operator is replaced on the next getOperadorAtivo call.
	 */
	public void setOperadorAtivoId(int operadorAtivoId) {
		this.operadorAtivoId = operadorAtivoId;
	}

	public Usuario getOperadorAtivo() {
		// Same reload rule as getPdv, keyed on operadorAtivoId; a null result resets that id to 0
		// through setOperadorAtivo.
		if (this.operadorAtivo == null || operadorAtivoId != this.operadorAtivo.getId())
			setOperadorAtivo(Dao.getDao(UsuarioDao.class).find(operadorAtivoId));
		return operadorAtivo;
	}

	public void setOperadorAtivo(Usuario operadorAtivo) {
		if (operadorAtivo != null)
			operadorAtivoId = operadorAtivo.getId();
		else
			operadorAtivoId = 0;
		this.operadorAtivo = operadorAtivo;
	}

	public Date getDataFinanceira() {
		return dataFinanceira;
	}

	public void setDataFinanceira(Date dataFinanceira) {
		this.dataFinanceira = dataFinanceira;
	}

	public void setUltimaCarga(Date ultimaCarga) {
		this.ultimaCarga = ultimaCarga;
	}

	public Date getUltimaCarga() {
		return ultimaCarga;
	}

	public void setValidadeLicenca(Date validadeLicenca) {
		this.validadeLicenca = validadeLicenca;
	}

	public Date getValidadeLicenca() {
		return validadeLicenca;
	}

	public void setUtilizaFiscalLicenca(boolean utilizaFiscalLicenca) {
		this.utilizaFiscalLicenca = utilizaFiscalLicenca;
	}

	public boolean isUtilizaFiscalLicenca() {
		return utilizaFiscalLicenca;
	}

	public void setUtilizaTefLicenca(boolean utilizaTefLicenca) {
		this.utilizaTefLicenca = utilizaTefLicenca;
	}

	public boolean isUtilizaTefLicenca() {
		return utilizaTefLicenca;
	}

	public String getWorkCookie() {
		return workCookie;
	}

	public void setWorkCookie(String workCookie) {
		this.workCookie = workCookie;
	}

	public String getCtxCpfCnpjCliente() {
		return ctxCpfCnpjCliente;
	}

	public void setCtxCpfCnpjCliente(String ctxCpfCnpjCliente) {
		this.ctxCpfCnpjCliente = ctxCpfCnpjCliente;
	}

	public String getCtxRgCliente() {
		return ctxRgCliente;
	}

	public void setCtxRgCliente(String ctxRgCliente) {
		this.ctxRgCliente = ctxRgCliente;
	}

	public String getCtxNomeCliente() {
		return ctxNomeCliente;
	}

	public void setCtxNomeCliente(String ctxNomeCliente) {
		this.ctxNomeCliente = ctxNomeCliente;
	}

	public Date getCtxDataNascimentoCliente() {
		return ctxDataNascimentoCliente;
	}

	public void setCtxDataNascimentoCliente(Date ctxDataNascimentoCliente) {
		this.ctxDataNascimentoCliente = ctxDataNascimentoCliente;
	}

	public boolean isCtxConsultaCRM() {
		return ctxConsultaCRM;
	}

	public void setCtxConsultaCRM(boolean ctxConsultaCRM) {
		this.ctxConsultaCRM = ctxConsultaCRM;
	}

	public boolean isCtxImprimeCupom() {
		return ctxImprimeCupom;
	}

	public void setCtxImprimeCupom(boolean ctxImprimeCupom) {
		this.ctxImprimeCupom = ctxImprimeCupom;
	}

	public int getCtxUtilizaCpfCnpjNota() {
		return ctxUtilizaCpfCnpjNota;
	}

	public void setCtxUtilizaCpfCnpjNota(int ctxUtilizaCpfCnpjNota) {
		this.ctxUtilizaCpfCnpjNota = ctxUtilizaCpfCnpjNota;
	}

	public double getUltimoPesoSelf() {
		return ultimoPesoSelf;
	}

	public void setUltimoPesoSelf(double ultimoPesoSelf) {
		this.ultimoPesoSelf = ultimoPesoSelf;
	}

	public double getTaraPesoSelf() {
		return taraPesoSelf;
	}

	public void setTaraPesoSelf(double taraPesoSelf) {
		this.taraPesoSelf = taraPesoSelf;
	}

	public String getCtxCpfCnpj() {
		return ctxCpfCnpj;
	}

	public void setCtxCpfCnpj(String ctxCpfCnpj) {
		this.ctxCpfCnpj = ctxCpfCnpj;
	}

	public int getCtxTabelaPrecoId() {
		return ctxTabelaPrecoId;
	}

	public void setCtxTabelaPrecoId(int ctxTabelaPrecoId) {
		this.ctxTabelaPrecoId = ctxTabelaPrecoId;
	}
	
	/**
	 * Clears the names, documents, birth date, email, transaction id and workCookie, and sets
	 * ctxUtilizaCpfCnpjNota and ctxTabelaPrecoId to 0. ctxConsultaCRM and ctxImprimeCupom go back
	 * to true rather than false. Status, linked ids, dates, license data, scale weights,
	 * ultimaSessaoSat and cnpjLojaValidacao are left untouched.
	 */
	public void limpaContexto() {
		ctxCpfCnpjCliente = null;
		ctxRgCliente = null;
		ctxNomeCliente = null;
		ctxDataNascimentoCliente = null;
		ctxConsultaCRM = true;
		ctxImprimeCupom = true;
		ctxUtilizaCpfCnpjNota = 0;
		ctxCpfCnpj = null;
		ctxTabelaPrecoId =0;
		ctxTransacaoId = null;
		ctxEmailCliente = null;
		workCookie = null;
	}

	public String getCtxTransacaoId() {
		return ctxTransacaoId;
	}

	public void setCtxTransacaoId(String ctxTransacaoId) {
		this.ctxTransacaoId = ctxTransacaoId;
	}

	public int getUltimaSessaoSat() {
		return ultimaSessaoSat;
	}

	public void setUltimaSessaoSat(int ultimaSessaoSat) {
		this.ultimaSessaoSat = ultimaSessaoSat;
	}

	public String getCnpjLojaValidacao() {
		return cnpjLojaValidacao;
	}

	public void setCnpjLojaValidacao(String cnpjLojaValidacao) {
		this.cnpjLojaValidacao = cnpjLojaValidacao;
	}

	public String getCtxEmailCliente() {
		return ctxEmailCliente;
	}

	public void setCtxEmailCliente(String ctxEmailCliente) {
		this.ctxEmailCliente = ctxEmailCliente;
	}

}
