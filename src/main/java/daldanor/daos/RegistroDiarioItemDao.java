/*
 * Dao for RegistroDiarioItem rows, declared as DbType.APENAS_SERVIDOR.
 * RegistroDiarioDao.deleteAllChildrem removes these rows in bulk by registrodiarioid.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.RegistroDiarioItem;

public class RegistroDiarioItemDao extends GenericDao<RegistroDiarioItem, Integer> {
    protected RegistroDiarioItemDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.APENAS_SERVIDOR;
    }
}
