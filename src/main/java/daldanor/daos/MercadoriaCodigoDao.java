/*
 * DAO for MercadoriaCodigo rows in CADASTRO with an Integer key. Its constructor replaces the
 * inherited keyName with "codigo" after the super constructor has run.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MercadoriaCodigo;

/**
 * DAO for additional merchandise barcodes, looked up by codigo.
 */
public class MercadoriaCodigoDao extends GenericDao<MercadoriaCodigo, Integer> {

	protected MercadoriaCodigoDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "codigo";
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
