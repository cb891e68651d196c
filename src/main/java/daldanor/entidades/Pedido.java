/*
 * Represents an order header that derives its totals from its items and loads its related records
 * lazily through the DAO layer. The operator and price table are cached as transient objects next
 * to an id field: each setter writes both, and each getter reloads through the DAO when the cached
 * object's id no longer matches the stored id. The item and store lists are loaded once by this
 * order's id on first access and reused until a setter replaces them. Gross and net totals count
 * only non-cancelled items, and the percentage getters and setters are computed from those totals.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.MathUtil;
import daldanor.daos.PedidoItemDao;
import daldanor.daos.PedidoLojaDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.UsuarioDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Pedido extends Entity<Long> {
	private static final long serialVersionUID = 1731021589062051879L;
	private Date dataHora;
	private String cpfCnpj;
	private String nomeCliente;
	private PedidoSituacao situacao;
	private long codigoAuxiliar;
	private int referenciaId;
	private int operadorId;
	/**
	 * Cached user for operadorId; transient, so it is left out of Java serialization and rebuilt
	 * on demand by getOperador.
	 */
	private transient Usuario operador;
	private Double desconto;
	private Double acrescimo;
	private int tabelaPrecoId;
	private transient TabelaPreco tabelaPreco;
	
	/**
	 * Null means not loaded yet; getItens fills it from the database on first call.
	 */
	private List<PedidoItem> itens;
	private List<PedidoLoja> lojas;
	
	public Date getDataHora() {
		return dataHora;
	}
	
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	
	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}
	
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	
	public PedidoSituacao getSituacao() {
		return situacao;
	}
	
	public void setSituacao(PedidoSituacao situacao) {
		this.situacao = situacao;
	}
	
	public long getCodigoAuxiliar() {
		return codigoAuxiliar;
	}

	public void setCodigoAuxiliar(long codigoAuxiliar) {
		this.codigoAuxiliar = codigoAuxiliar;
	}

	public int getReferenciaId() {
		return referenciaId;
	}
	
	public void setReferenciaId(int referenciaId) {
		this.referenciaId = referenciaId;
	}
	
	public void setOperadorId(int operadorId) {
		this.operadorId = operadorId;
	}
	
	/**
	 * Reloads when nothing is cached or when setOperadorId changed the id; a failed lookup goes
	 * through setOperador(null), which resets operadorId to 0.
	 */
	public Usuario getOperador() {
		if (operador == null || operador.getId().intValue() != operadorId)
			setOperador(Dao.getDao(UsuarioDao.class).find(operadorId));
		return operador;
	}
	
	public void setOperador(Usuario operador) {
		this.operador = operador;
		if (operador != null)
			this.operadorId = operador.getId();
		else
			this.operadorId = 0;
	}
	
	/**
	 * Rounded to two places from gross and net; gross 200 and net 180 give 10.0.
	 */
	public double getDescontoPerc() {
		return MathUtil.round2HalfUp((getValorBruto() - getValorLiquido()) / getValorBruto() * 100d);
	}
	
	/**
	 * The base is the net value at call time, which already includes any current discount and
	 * surcharge: net 180 with 10 gives a discount of 18.
	 */
	public void setDescontoPerc(double descontoPerc) {
        setDesconto(getValorLiquido() * (descontoPerc / 100));
	}
	
	public Double getDesconto() {
		return desconto;
	}
	
	public void setDesconto(Double desconto) {
		this.desconto = desconto;
	}

	/**
	 * Mathematically the negation of the discount percentage before rounding; gross 200 and net
	 * 220 give 10.0, and net 180 gives -10.0.
	 */
	public double getAcrescimoPerc() {
		return MathUtil.round2HalfUp((getValorLiquido() - getValorBruto()) / getValorBruto() * 100d);
	}
	
	public void setAcrescimoPerc(double acrescimoPerc) {
        setAcrescimo(getValorLiquido() * (acrescimoPerc / 100));
	}
	
	public Double getAcrescimo() {
		return acrescimo;
	}
	
	public void setAcrescimo(Double acrescimo) {
		this.acrescimo = acrescimo;
	}
	
	public void setTabelaPrecoId(int tabelaPrecoId) {
		this.tabelaPrecoId = tabelaPrecoId;
	}
	
	/**
	 * Same cache-by-id rule as getOperador, with a failed lookup resetting tabelaPrecoId to 0.
	 */
	public TabelaPreco getTabelaPreco() {
		if (tabelaPreco == null || tabelaPreco.getId().intValue() != tabelaPrecoId)
			setTabelaPreco(Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId));
		return tabelaPreco;
	}
	
	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
		if (tabelaPreco != null)
			this.tabelaPrecoId = tabelaPreco.getId();
		else
			this.tabelaPrecoId = 0;
	}
	
	public void setItens(List<PedidoItem> itens) {
		this.itens = itens;
	}
	
	public void setLojas(List<PedidoLoja> lojas) {
		this.lojas = lojas;
	}
	
	/**
	 * Loaded once by filtering on this order's id and kept afterwards, so new rows saved elsewhere
	 * only show up after setItens(null).
	 */
	public List<PedidoItem> getItens() {
		if (itens == null)
			itens = Dao.getDao(PedidoItemDao.class).list("pedidoId = " + getId());
		return itens;
	}
	
	public List<PedidoLoja> getLojas() {
		if (lojas == null)
			lojas = Dao.getDao(PedidoLojaDao.class).list("pedidoId = " + getId());
		return lojas;
	}
	
	/**
	 * Sums the full value of non-cancelled items, before any item or order discount or surcharge.
	 */
	public double getValorBruto() {
		double retorno = 0d;
		for (PedidoItem item : getItens()) {
			if (!item.isCancelado())
				retorno += item.getValorTotal();
		}
		return retorno;
	}
	
	/**
	 * Sums each active item's own net value, then applies the order-level discount and surcharge,
	 * with null counted as 0: item nets of 100 and 50 with a discount of 10 give 140.
	 */
	public double getValorLiquido() {
		double retorno = 0d;
		for (PedidoItem item : getItens()) {
			if (!item.isCancelado())
				retorno += item.getValorLiquido();
		}
		double desconto = this.desconto == null ? 0d : this.desconto;
		double acrescimo = this.acrescimo == null ? 0d : this.acrescimo;
		return retorno - desconto + acrescimo;
	}
	
	/**
	 * Builds a new list on every call, so adding to or removing from it does not change itens.
	 */
	public List<PedidoItem> getItensAtivos() {
		List<PedidoItem> itensAtivos = new ArrayList<PedidoItem>();
		for (PedidoItem item : getItens()) {
			if (item.isCancelado())
				continue;
			itensAtivos.add(item);
		}
		return itensAtivos;
	}
}
