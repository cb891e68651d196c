/*
 * Gives MercadoriaSecaoGrupoSubgrupo entities with Integer ids the inherited GenericDao
 * operations, bound to the CADASTRO database, with no queries of its own.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MercadoriaSecaoGrupoSubgrupo;

public class MercadoriaSecaoGrupoSubgrupoDao extends GenericDao<MercadoriaSecaoGrupoSubgrupo, Integer> {

	protected MercadoriaSecaoGrupoSubgrupoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
