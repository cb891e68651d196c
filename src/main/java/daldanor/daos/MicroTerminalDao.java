/*
 * Gives MicroTerminal entities with Integer ids the inherited GenericDao operations, bound to
 * DbType.APENAS_SERVIDOR, with keyName set to the codigo column.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MicroTerminal;

public class MicroTerminalDao extends GenericDao<MicroTerminal, Integer> {

	protected MicroTerminalDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "codigo";
	}

	@Override
	public DbType getDbType() {
		return DbType.APENAS_SERVIDOR;
	}

}
