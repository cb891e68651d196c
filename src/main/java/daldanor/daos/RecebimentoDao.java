/*
 * Dao for Recebimento rows in the CADASTRO database. It uses codigo as keyName and otherwise adds
 * nothing to GenericDao.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Recebimento;

public class RecebimentoDao extends GenericDao<Recebimento, Integer> {
    protected RecebimentoDao(DaoManager daoManager) {
        super(daoManager);
    }

    {
        keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
