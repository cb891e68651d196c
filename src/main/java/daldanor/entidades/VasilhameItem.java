/*
 * One line of a container record: the goods and quantity, how much has been used and when, and the
 * cancellation time and operator. Each related object (vasilhame, mercadoria, cancelling operator)
 * sits in a transient field beside its id. It is fetched through its DAO when missing or out of
 * step with the id, and its setter rewrites the id, with 0 for null. getSaldo derives the
 * remaining balance from the two quantities.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VasilhameDao;

import java.util.Date;

public class VasilhameItem extends Entity<Integer> {
	private static final long serialVersionUID = -7202471031208717928L;
	
	private int vasilhameId;
	private transient Vasilhame vasilhame;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;
	private int qtde;
	private int qtdeUtilizada;
	private Date dataHoraUtilizada;
	private Date dataHoraCancelado;
	/**
	 * Id of the cancelling user, kept in step by setOperadorCancelado; 0 when none is set.
	 */
	private int operadorIdCancelado;
	private transient Usuario operadorCancelado;
	
	public int getVasilhameId() {
		return vasilhameId;
	}

	public void setVasilhameId(int vasilhameId) {
		this.vasilhameId = vasilhameId;
	}

	public Vasilhame getVasilhame() {
		// Fetches the parent through Dao.getDao with VasilhameDao by vasilhameId; a parent that is
		// not found leaves vasilhame null and vasilhameId 0.
		if(this.vasilhame == null || this.vasilhame.getId() != this.vasilhameId) {
			setVasilhame(Dao.getDao(VasilhameDao.class).find(vasilhameId));
		}
		return vasilhame;
	}

	public void setVasilhame(Vasilhame vasilhame) {
		this.vasilhame = vasilhame;
		if(vasilhame != null) {
			this.vasilhameId = vasilhame.getId();
		} else {
			this.vasilhameId = 0;
		}
	}

	public int getMercadoriaId() {
		return mercadoriaId;
	}

	public void setMercadoriaId(int mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
	}

	public Mercadoria getMercadoria() {
		// Same refetch rule for the goods: after setMercadoriaId changes the id, the next call
		// loads the matching record.
		if(this.mercadoria == null || this.mercadoria.getId() != this.mercadoriaId) {
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		}
		return mercadoria;
	}

	public void setMercadoria(Mercadoria mercadoria) {
		this.mercadoria = mercadoria;
		if(mercadoria != null) {
			this.mercadoriaId = mercadoria.getId();
		} else {
			this.mercadoriaId = 0;
		}
	}

	public int getQtde() {
		return qtde;
	}

	public void setQtde(int qtde) {
		this.qtde = qtde;
	}

	public int getQtdeUtilizada() {
		return qtdeUtilizada;
	}

	public void setQtdeUtilizada(int qtdeUtilizada) {
		this.qtdeUtilizada = qtdeUtilizada;
	}

	public Date getDataHoraUtilizada() {
		return dataHoraUtilizada;
	}

	public void setDataHoraUtilizada(Date dataHoraUtilizada) {
		this.dataHoraUtilizada = dataHoraUtilizada;
	}
	
	

	public Date getDataHoraCancelado() {
		return dataHoraCancelado;
	}

	public void setDataHoraCancelado(Date dataHoraCancelado) {
		this.dataHoraCancelado = dataHoraCancelado;
	}
	
	

	public int getOperadorIdCancelado() {
		return operadorIdCancelado;
	}

	public void setOperadorIdCancelado(int operadorIdCancelado) {
		this.operadorIdCancelado = operadorIdCancelado;
	}

	public Usuario getOperadorCancelado() {
		// Refetches the cancelling user when needed. With nothing cached and operadorIdCancelado
		// 0, it still calls find(0) on each read.
		if(this.operadorCancelado== null || this.operadorCancelado.getId() != this.operadorIdCancelado) {
			setOperadorCancelado(Dao.getDao(UsuarioDao.class).find(operadorIdCancelado));
		}
		return operadorCancelado;
	}

	public void setOperadorCancelado(Usuario operadorCancelado) {
		this.operadorCancelado = operadorCancelado;
		if(operadorCancelado != null) {
			this.operadorIdCancelado = operadorCancelado.getId();
		} else {
			this.operadorIdCancelado = 0;
		}
	}

	/**
	 * Subtracts the used quantity from the total, e.g. qtde 10 and qtdeUtilizada 3 give 7. The
	 * result is not clamped, so qtdeUtilizada 12 against qtde 10 gives -2.
	 */
	public int getSaldo() {
		return getQtde() - getQtdeUtilizada();
	}

}
