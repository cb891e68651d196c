/*
 * Gives GenericDao access to FinalizadoraDocDisp rows keyed by Integer, adding only
 * DbType.CADASTRO as the type it reports.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.FinalizadoraDocDisp;

public class FinalizadoraDocDispDao extends GenericDao<FinalizadoraDocDisp, Integer> {
	protected FinalizadoraDocDispDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
