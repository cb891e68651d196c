/*
 * Gives PdvDispositivo entities the inherited GenericDao operations on the CADASTRO database. When
 * binding fields for an insert or update, it first binds the inherited fields and then calls
 * preencheTipoReferencia on the entity.
 */
package daldanor.daos;

import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PdvDispositivo;

import java.sql.SQLException;

public class PdvDispositivoDao extends GenericDao<PdvDispositivo, Integer> {

	protected PdvDispositivoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

	@Override
	protected void doBindFields(DaldanorPreparedStatement stInsertUpdate, PdvDispositivo entity) throws SQLException {
		super.doBindFields(stInsertUpdate, entity);
		entity.preencheTipoReferencia();
	}
}
