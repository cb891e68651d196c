/*
 * Gives MercadoriaTribIcms rows with Integer ids the inherited GenericDao operations on the
 * CADASTRO database; removeMercadoriasInativas deletes them by mercadoriaId.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MercadoriaTribIcms;

public class MercadoriaTribIcmsDao extends GenericDao<MercadoriaTribIcms, Integer> {
	
	protected MercadoriaTribIcmsDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
