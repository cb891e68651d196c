/*
 * Plain DAO for payment documents in MOVIMENTO. FinalizadoraValorDao inserts through it the
 * documents of a payment that have no id yet.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.FinalizadoraValorDoc;

public class FinalizadoraValorDocDao extends GenericDao<FinalizadoraValorDoc, Long> {

	protected FinalizadoraValorDocDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}
}
