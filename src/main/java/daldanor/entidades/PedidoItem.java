/*
 * Represents one order line with a gross value, its own discount and surcharge, and a cancellation
 * flag. It keeps cached references to its order and product that are reloaded by id through the
 * DAOs. The net value and the percentage getters and setters are all derived from valorTotal,
 * desconto and acrescimo. Pedido uses these values when it computes its totals.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.MathUtil;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PedidoDao;

public class PedidoItem extends Entity<Long> {
	private static final long serialVersionUID = 5776650539313351618L;
	private long pedidoId;
	private transient Pedido pedido;
	private int mercadoriaId;
	private transient Mercadoria mercadoria;
	private String codigoInformado;
	private String descricaoMercadoria;
	private double qtde;
	/**
	 * Full value of the line before discount and surcharge; the unit price is derived from it, not
	 * stored.
	 */
	private double valorTotal;
	private double desconto;
	private double acrescimo;
	private boolean cancelado;
	private int codigoIntegracao;
	private int vendedorId;

	public void setPedidoId(long pedidoId) {
		this.pedidoId = pedidoId;
	}
	
	public Pedido getPedido() {
		// Reloads only when nothing is cached or the cached order has an id that differs; an
		// unsaved order with a null id is kept as it is.
		if (pedido == null || (pedido.getId() != null && pedido.getId().longValue() != pedidoId))
			pedido = Dao.getDao(PedidoDao.class).find(pedidoId);
		return pedido;
	}
	
	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
		// pedidoId is updated only when the order has an id, so setting null or an unsaved order
		// leaves the previous pedidoId.
		if (pedido != null && pedido.getId() != null)
			this.pedidoId = pedido.getId();
	}
	
	public void setMercadoriaId(int mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
	}
	
	/**
	 * A failed lookup goes through setMercadoria(null), which resets mercadoriaId to 0.
	 */
	public Mercadoria getMercadoria() {
		if (mercadoria == null || mercadoria.getId().intValue() != mercadoriaId)
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		return mercadoria;
	}
	
	public void setMercadoria(Mercadoria mercadoria) {
		this.mercadoria = mercadoria;
		if (mercadoria != null)
			this.mercadoriaId = mercadoria.getId();
		else
			this.mercadoriaId = 0;
	}
	
	public String getCodigoInformado() {
		return codigoInformado;
	}
	
	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}
	
	public String getDescricaoMercadoria() {
		return this.descricaoMercadoria;
	}
	
	public void setDescricaoMercadoria(String descricaoMercadoria) {
		this.descricaoMercadoria = descricaoMercadoria;
	}
	
	public double getQtde() {
		return qtde;
	}
	
	public void setQtde(double qtde) {
		this.qtde = qtde;
	}
	
	public double getValorUnitario() {
		// Derived by division: a total of 30 over a quantity of 4 gives 7.5.
		return this.valorTotal / this.qtde;
	}
	
	public double getValorLiquido() {
		return this.valorTotal - this.desconto + this.acrescimo;
	}
	
	public double getValorTotal() {
		return valorTotal;
	}
	
	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}
	
	public double getDescontoPerc() {
		// Uses valorTotal as the base: total 50 with discount 5 and no surcharge gives net 45 and
		// 10.0.
		return MathUtil.round2HalfUp((valorTotal - getValorLiquido()) / valorTotal * 100d);
	}
	
	public void setDescontoPerc(double descontoPerc) {
        // The base is the current net value, including any existing discount and surcharge: net 45
        // with 10 gives a discount of 4.5.
        setDesconto(getValorLiquido() * (descontoPerc / 100));
	}
	
	public double getDesconto() {
		return desconto;
	}
	
	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public double getAcrescimoPerc() {
		// Rounded to two places; total 50 with surcharge 5 gives 10.0.
		return MathUtil.round2HalfUp((getValorLiquido() - valorTotal) / valorTotal * 100d);
	}
	
	public void setAcrescimoPerc(double acrescimoPerc) {
        setAcrescimo(getValorLiquido() * (acrescimoPerc / 100));
	}
	
	public double getAcrescimo() {
		return acrescimo;
	}
	
	public void setAcrescimo(double acrescimo) {
		this.acrescimo = acrescimo;
	}
	
	public boolean isCancelado() {
		return cancelado;
	}
	
	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}
	
	public int getCodigoIntegracao() {
		return codigoIntegracao;
	}
	
	public void setCodigoIntegracao(int codigoIntegracao) {
		this.codigoIntegracao = codigoIntegracao;
	}
	
	public int getVendedorId() {
		return vendedorId;
	}
	
	public void setVendedorId(int vendedorId) {
		this.vendedorId = vendedorId;
	}
}
