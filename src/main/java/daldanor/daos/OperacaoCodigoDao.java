/*
 * Gives OperacaoCodigo entities with Integer ids the inherited GenericDao operations, bound to
 * DbType.APENAS_SERVIDOR, with no extra queries.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.OperacaoCodigo;

public class OperacaoCodigoDao extends GenericDao<OperacaoCodigo, Integer> {

	protected OperacaoCodigoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.APENAS_SERVIDOR;
	}
}
