/*
 * Gives OutrasOperacoesItem rows with Long ids the inherited GenericDao operations on the
 * MOVIMENTO database, adding nothing of its own.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.OutrasOperacoesItem;

public class OutrasOperacoesItemDao extends GenericDao<OutrasOperacoesItem, Long> {
	
	protected OutrasOperacoesItemDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}
}
