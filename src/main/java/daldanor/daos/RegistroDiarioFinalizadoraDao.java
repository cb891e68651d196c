/*
 * Dao for RegistroDiarioFinalizadora rows, declared as DbType.APENAS_SERVIDOR.
 * RegistroDiarioDao.deleteAllChildrem removes these rows in bulk by registrodiarioid.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.RegistroDiarioFinalizadora;

public class RegistroDiarioFinalizadoraDao extends GenericDao<RegistroDiarioFinalizadora, Integer> {
    protected RegistroDiarioFinalizadoraDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.APENAS_SERVIDOR;
    }
}
