/*
 * Links a customer to a store by id and loads each side lazily. Each getter fetches through the
 * DAO when nothing is cached or when the cached object's id differs from the stored id, then
 * caches the result.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ClienteDao;
import daldanor.daos.LojaDao;

public class ClienteLoja extends Entity<Integer> {
	private static final long serialVersionUID = -7973436077787560320L;

	private int clienteId;
	private transient Cliente cliente;
	private int lojaId;
	private transient Loja loja;

	public Cliente getCliente() {
		// Example: after setClienteId(7), a cached customer with id 3 no longer matches, so the
		// next call fetches id 7.
		if (cliente == null || cliente.getId() != clienteId) {
			setCliente(Dao.getDao(ClienteDao.class).find(clienteId));
		}
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		// A null customer stores id 0.
		this.clienteId = cliente != null ? cliente.getId() : 0;
		this.cliente = cliente;
	}

	public int getClienteId() {
		return clienteId;
	}

	public void setClienteId(int clienteId) {
		this.clienteId = clienteId;
	}

	public Loja getLoja() {
		if (loja == null || loja.getId() != lojaId) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		this.lojaId = loja != null ? loja.getId() : 0;
		this.loja = loja;
	}

	public int getLojaId() {
		return lojaId;
	}

	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}
}
