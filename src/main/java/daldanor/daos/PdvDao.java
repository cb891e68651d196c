/*
 * Gives Pdv entities the inherited GenericDao operations on the CADASTRO database, with keyName
 * set to codigo. descLoja reads a store's nomeFantasia straight from the loja table.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Pdv;

public class PdvDao extends GenericDao<Pdv, Integer> {

	protected PdvDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "codigo";
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

	/**
	 * Returns nomeFantasia for the loja row with this id, or null when no row exists. Any
	 * exception is logged and also yields null.
	 */
	public String descLoja(int idLoja) {
		String nomeFantasia = null;

		try (DaldanorPreparedStatement pstmt = daoManager.getConnection()
				.prepareStatement("select nomeFantasia from loja where id = " + idLoja);
				DaldanorResultSet resultSet = pstmt.executeQuery();) {

			if (resultSet.next()) {
				nomeFantasia = resultSet.getString("nomeFantasia");
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}

		return nomeFantasia;
	}
}
