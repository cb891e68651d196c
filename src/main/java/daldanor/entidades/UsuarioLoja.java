/*
 * Links a user to a store by id. Each related object is cached in a transient field and refetched
 * through its DAO when empty or out of step with the stored id. The object setters keep the id in
 * sync, using 0 for null.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.UsuarioDao;

public class UsuarioLoja extends Entity<Integer> {	
	private static final long serialVersionUID = -626760794168390358L;
	
	private int usuarioId;
	private transient Usuario usuario;
	private int lojaId;
	private transient Loja loja;
		
	public void setUsuarioId(int usuarioId) {
		this.usuarioId = usuarioId;
	}

	
	public Usuario getUsuario() {
		// For example, if setUsuarioId(5) is called while user 3 is cached, the next call fetches
		// user 5.
		if (usuario == null || this.usuario.getId() != this.usuarioId) {
			setUsuario(Dao.getDao(UsuarioDao.class).find(usuarioId));
		}
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		if (usuario != null)
			this.usuarioId = usuario.getId();
		else
			this.usuarioId = 0;
		this.usuario = usuario;
	}

	public int getLojaId() {
		return lojaId;
	}

	public void setLojaId(int lojaId) {
		this.lojaId = lojaId;
	}

	public Loja getLoja() {
		// Refetches the store when needed; a store that is not found clears loja and sets lojaId
		// to 0.
		if (loja == null || this.loja.getId() != this.lojaId) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		if (loja != null)
			this.lojaId = loja.getId();
		else
			this.lojaId = 0;
		this.loja = loja;
	}
}
