/*
 * Gives GenericDao access to Historico rows, with keyName set to codigo and DbType.CADASTRO as the
 * type it reports.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Historico;

public class HistoricoDao extends GenericDao<Historico, Integer> {

	protected HistoricoDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "codigo";
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

}
