package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.GrupoPromocaoItem;

/**
 * DAO for the merchandise of promotion groups in the CADASTRO database.
 */
public class GrupoPromocaoItemDao extends GenericDao<GrupoPromocaoItem, Integer> {

	protected GrupoPromocaoItemDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
