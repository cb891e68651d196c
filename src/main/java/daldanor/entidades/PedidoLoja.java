/*
 * Links an order to a store. Both references are cached as transient objects and reloaded through
 * the DAOs when the cached id differs from the stored id. The setters keep each id in step with
 * its object and reset the id to 0 on null.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.PedidoDao;

public class PedidoLoja extends Entity<Long> {
	private static final long serialVersionUID = 2730177588131790736L;
	
	private long pedidoId;
	private transient Pedido pedido;
	private int lojaId;
	private transient Loja loja;
	
	public void setPedidoId(long pedidoId) {
		this.pedidoId = pedidoId;
	}
	
	/**
	 * A failed lookup goes through setPedido(null), which resets pedidoId to 0L.
	 */
	public Pedido getPedido() {
		if (pedido == null || pedido.getId().longValue() != this.pedidoId)
			setPedido(Dao.getDao(PedidoDao.class).find(this.pedidoId));
		return pedido;
	}
	
	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
		if(pedido != null)
			this.pedidoId = pedido.getId();
		else
			this.pedidoId = 0L;
	}
	
	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}
	
	public Loja getLoja() {
		if (loja == null || loja.getId().intValue() != this.lojaId)
			setLoja(Dao.getDao(LojaDao.class).find(this.lojaId));
		return loja;
	}

	public void setLoja(Loja loja) {
		this.loja = loja;
		if (loja != null)
			this.lojaId = loja.getId();
		else
			this.lojaId = 0;
	}
}
