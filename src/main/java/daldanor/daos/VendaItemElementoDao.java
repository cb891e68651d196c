/*
 * Generic persistence for VendaItemElemento entities keyed by Long, with no queries of its own, on
 * the MOVIMENTO database type.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaItemElemento;

public class VendaItemElementoDao extends GenericDao<VendaItemElemento, Long> {

	protected VendaItemElementoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

}
