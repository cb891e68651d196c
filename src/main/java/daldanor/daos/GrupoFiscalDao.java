/*
 * Plain DAO for GrupoFiscal entities with an Integer key. It only points the inherited persistence
 * at the CADASTRO database.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoFiscal;

/**
 * DAO for fiscal groups in the CADASTRO database.
 */
public class GrupoFiscalDao extends GenericDao<GrupoFiscal, Integer> {

	protected GrupoFiscalDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
