/*
 * Dao for IBPT tax rows in the CADASTRO database. Beyond GenericDao, its only addition is
 * deletaTodasTributacoes, which clears the table in a single statement.
 */
package daldanor.daos;

import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.TributoIBPT;

import java.sql.SQLException;

public class TributoIBPTDao extends GenericDao<TributoIBPT, Integer> {

    protected TributoIBPTDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Empties the whole table. SQL errors are rethrown unchecked, so the caller learns the delete
     * failed.
     */
    public void deletaTodasTributacoes() {
        // Uses conn() in the same way as PromocaoDao.deletaTodasPromocoes, but with no transaction
        // wrapper and no log row.
        try (DaldanorPreparedStatement pmp = this.conn().prepareStatement("delete from tributoibpt;")) {
            pmp.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
