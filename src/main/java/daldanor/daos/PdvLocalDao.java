/*
 * Gives PdvLocal rows with Long ids the inherited GenericDao operations in the MOVIMENTO database,
 * with keyName set to pdvId.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PdvLocal;

public class PdvLocalDao extends GenericDao<PdvLocal, Long> {

	protected PdvLocalDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "pdvId";
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}
}
