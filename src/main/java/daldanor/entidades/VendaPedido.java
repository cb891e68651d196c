/*
 * Joins a sale to an order and keeps the order's comanda number. Each side is stored as an id plus
 * a transient object that is fetched on demand. The order is fetched only when the application
 * runs as a server.
 */
package daldanor.entidades;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PedidoDao;
import daldanor.daos.VendaDao;

public class VendaPedido extends Entity<Long> {

	private static final long serialVersionUID = 6349014620333675639L;
	private long pedidoId;
	private long vendaId;
	private long pedidoComanda;
	private transient Venda venda;
	private transient Pedido pedido;

	/**
	 * Refetches when nothing is cached or the cached sale's id differs from vendaId.
	 */
	public Venda getVenda() {
		if (venda == null || venda.getId() != vendaId)
			venda = Dao.getDao(VendaDao.class).find(vendaId);

		return venda;
	}

	public void setVenda(Venda venda) {
		this.venda = venda;
		if (venda != null)
			vendaId = venda.getId();
		else
			vendaId = 0;
	}

	/**
	 * The inner if belongs to the app-type check, so outside SERVER mode this returns only what
	 * setPedido stored, possibly null.
	 */
	public Pedido getPedido() {
		if (Dao.getAppType() == AppType.SERVER)
		if (pedido == null || pedido.getId() != pedidoId)
			pedido = Dao.getDao(PedidoDao.class).find(pedidoId);

		return pedido;
	}

	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
		if (pedido != null)
			pedidoId = pedido.getId();
		else
			pedidoId = 0;
	}

	/**
	 * Takes an int, which widens into the long field.
	 */
	public void setPedidoId(int pedidoId) {
		this.pedidoId = pedidoId;
	}

	public void setVendaId(long vendaId) {
		this.vendaId = vendaId;
	}

	public void setPedidoComanda(long pedidoComanda) {
		this.pedidoComanda = pedidoComanda;
	}

	public long getPedidoComanda() {
		return pedidoComanda;
	}

}
