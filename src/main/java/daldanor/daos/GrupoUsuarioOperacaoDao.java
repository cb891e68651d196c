/*
 * Gives GenericDao access to GrupoUsuarioOperacao rows keyed by Integer, adding only
 * DbType.CADASTRO as the type it reports.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoUsuarioOperacao;

public class GrupoUsuarioOperacaoDao extends GenericDao<GrupoUsuarioOperacao, Integer> {
	protected GrupoUsuarioOperacaoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
