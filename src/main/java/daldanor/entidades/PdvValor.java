/*
 * Records one value entry of a terminal: when it happened, its PdvValorTipo, the amount and a coo
 * number, plus links to a Pdv, a Finalizadora, an authorizing and an operating Usuario, and a
 * Historico. Each link is a numeric id with a transient cached object. Setters that take an object
 * copy its id, or 0 for null, and getters load through the matching DAO on demand.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.HistoricoDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;

import java.util.Date;

public class PdvValor extends Entity<Long> {
	private static final long serialVersionUID = 2319410588946514738L;
	
	private Date dataHora;
	private PdvValorTipo tipo;
	private int pdvId;
	private transient Pdv pdv;
	private int finalizadoraId;
	private transient Finalizadora finalizadora;
	private int autorizadorId;
	private transient Usuario autorizador;
	private int operadorId;
	private transient Usuario operador;
	private double valor;
	private int coo;
	private int historicoId;
	private transient Historico historico;
	
	public Date getDataHora() {
		return dataHora;
	}
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	public PdvValorTipo getTipo() {
		return tipo;
	}
	public void setTipo(PdvValorTipo tipo) {
		this.tipo = tipo;
	}
	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}
	
	public Pdv getPdv() {
		// A zero id with nothing cached skips the lookup and returns null. The second check
		// reloads when setPdvId changed the id: if terminal 3 is cached and pdvId is now 5,
		// find(5) replaces it. If a lookup yields null, setPdv zeroes pdvId and later calls skip
		// the query.
		if (pdv == null && pdvId != 0) {
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		}
		if (pdv != null && pdvId != pdv.getId())
			setPdv(Dao.getDao(PdvDao.class).find(pdvId));
		return pdv;
	}
	
	public void setPdv(Pdv pdv) {
		if (pdv != null)
			pdvId = pdv.getId();
		else
			pdvId = 0;
		
		this.pdv = pdv;
	}
	
	public void setFinalizadoraId(int finalizadoraId) {
		this.finalizadoraId = finalizadoraId;
	}
	
	public Finalizadora getFinalizadora() {
		// getFinalizadora, getAutorizador and getOperador follow the same two-step rule as getPdv,
		// each keyed on its own id field.
		if (finalizadora == null && finalizadoraId != 0)
			setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
		if (finalizadora != null && finalizadoraId != finalizadora.getId())
			setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
		return finalizadora;
	}
	public void setFinalizadora(Finalizadora finalizadora) {
		if (finalizadora != null)
			finalizadoraId = finalizadora.getId();
		else
			finalizadoraId = 0;
		
		this.finalizadora = finalizadora;
	}
	
	public void setAutorizadorId(int autorizadorId) {
		this.autorizadorId = autorizadorId;
	}
	
	public Usuario getAutorizador() {
		if (autorizador == null && autorizadorId != 0)
			setAutorizador(Dao.getDao(UsuarioDao.class).find(autorizadorId));

		if (autorizador != null && autorizadorId != autorizador.getId())
			setAutorizador(Dao.getDao(UsuarioDao.class).find(autorizadorId));
		return autorizador;
	}
	
	public void setAutorizador(Usuario autorizador) {
		if (autorizador != null)
			autorizadorId = autorizador.getId();
		else
			autorizadorId = 0;
		
		this.autorizador = autorizador;
	}
	
	public Usuario getOperador() {
		if (operador == null && operadorId != 0)
			setOperador(Dao.getDao(UsuarioDao.class).find(operadorId));

		if (operador != null && operadorId != operador.getId())
			setOperador(Dao.getDao(UsuarioDao.class).find(operadorId));
		return operador;
	}
	
	public void setOperador(Usuario operador) {
		if (operador != null)
			operadorId = operador.getId();
		else
			operadorId = 0;
		
		this.operador = operador;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}
	/**
	 * Changes only the id; getOperador notices the mismatch and reloads on its next call.
	 */
	public void setOperadorId(int operadorId) {
		this.operadorId = operadorId;
	}
	public void setCoo(int coo) {
		this.coo = coo;
		
	}
	
	public int getCoo() {
		return coo;
	}
	
	public void setHistoricoId(int historicoId) {
		this.historicoId = historicoId;
	}
	
	public Historico getHistorico() {
		// Unlike the other getters, this one queries even when historicoId is 0 and nothing is
		// cached; a null result leaves historicoId at 0 through setHistorico.
		if (this.historico == null || historicoId != this.historico.getId())
			setHistorico(Dao.getDao(HistoricoDao.class).find(historicoId));
		return historico;
	}
	
	public void setHistorico(Historico historico) {
		if (historico != null)
			historicoId = historico.getId();
		else
			historicoId = 0;

		this.historico = historico;
	}
	
}
