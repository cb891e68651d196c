/*
 * Gives MidiaSistema entities with Integer ids the inherited GenericDao operations on the CADASTRO
 * database, adding nothing of its own.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MidiaSistema;

public class MidiaSistemaDao extends GenericDao<MidiaSistema, Integer> {
	
	protected MidiaSistemaDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
}
