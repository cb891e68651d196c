/*
 * Gives access to PlanoCrediarioParcela entities keyed by Integer through the inherited GenericDao
 * operations.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.PlanoCrediarioParcela;

public class PlanoCrediarioParcelaDao extends GenericDao<PlanoCrediarioParcela, Integer> {
    protected PlanoCrediarioParcelaDao(DaoManager daoManager) {
        super(daoManager);
    }

    /**
     * Routes these entities to the CADASTRO database.
     */
    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }
}
