/*
 * Plain DAO for VendaSATNFCe records with a Long key. It only points the inherited persistence at
 * the MOVIMENTO database.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaSATNFCe;

public class VendaSATNFCeDao extends GenericDao<VendaSATNFCe, Long> {

	protected VendaSATNFCeDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}
}
