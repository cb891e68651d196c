/*
 * Generic persistence for VasilhameItem entities keyed by Integer, with no queries of its own,
 * assigned to the APENAS_SERVIDOR database type.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VasilhameItem;

public class VasilhameItemDao extends GenericDao<VasilhameItem, Integer> {

	protected VasilhameItemDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.APENAS_SERVIDOR;
	}

}
