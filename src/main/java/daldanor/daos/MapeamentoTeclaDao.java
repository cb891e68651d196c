/*
 * Gives GenericDao access to MapeamentoTecla rows keyed by Integer, adding only DbType.CADASTRO as
 * the type it reports.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MapeamentoTecla;

public class MapeamentoTeclaDao extends GenericDao<MapeamentoTecla, Integer> {
	protected MapeamentoTeclaDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	};
}
