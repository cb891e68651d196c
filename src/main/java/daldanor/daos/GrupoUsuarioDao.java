/*
 * Gives GenericDao access to GrupoUsuario rows keyed by Integer, adding only DbType.CADASTRO as
 * the type it reports.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoUsuario;

public class GrupoUsuarioDao extends GenericDao<GrupoUsuario, Integer>{
	protected GrupoUsuarioDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
