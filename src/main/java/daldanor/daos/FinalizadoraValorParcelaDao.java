/*
 * Plain DAO for payment installments in MOVIMENTO. FinalizadoraValorDao inserts through it the
 * installments of a payment that have no id yet.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.FinalizadoraValorParcela;

public class FinalizadoraValorParcelaDao extends GenericDao<FinalizadoraValorParcela, Long> {

	protected FinalizadoraValorParcelaDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}
}
