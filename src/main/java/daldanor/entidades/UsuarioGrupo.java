/*
 * Links a user to a user group by storing both ids, with transient object caches fetched through
 * DAOs on demand. Each object setter rewrites the matching id. Each getter reloads when its cached
 * object is missing or its id no longer matches the stored one.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoUsuarioDao;
import daldanor.daos.UsuarioDao;

public class UsuarioGrupo extends Entity<Integer> {
	private static final long serialVersionUID = 3141038205369445807L;

	private int grupoUsuarioId;
	private transient GrupoUsuario grupoUsuario;
	private int usuarioId;
	private transient Usuario usuario;

	public void setGrupoUsuarioId(int grupoUsuarioId) {
		this.grupoUsuarioId = grupoUsuarioId;
	}

	public GrupoUsuario getGrupoUsuario() {
		// Reloads by id if nothing is cached or the id was changed with setGrupoUsuarioId. When
		// find returns null, the setter resets grupoUsuarioId to 0.
		if (grupoUsuario == null || this.grupoUsuarioId != this.grupoUsuario.getId()) {
			setGrupoUsuario(Dao.getDao(GrupoUsuarioDao.class).find(grupoUsuarioId));
		}
		return grupoUsuario;
	}

	public void setGrupoUsuario(GrupoUsuario grupoUsuario) {
		if (grupoUsuario != null)
			this.grupoUsuarioId = grupoUsuario.getId();
		else
			this.grupoUsuarioId = 0;
		this.grupoUsuario = grupoUsuario;
	}

	public void setUsuarioId(int usuarioId) {
		this.usuarioId = usuarioId;
	}

	public Usuario getUsuario() {
		// Same rule for the user: a failed lookup leaves usuario null and usuarioId 0.
		if (usuario == null || this.usuarioId != this.usuario.getId()) {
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

}
