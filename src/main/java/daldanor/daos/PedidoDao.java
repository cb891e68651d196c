/*
 * Deletes pedido rows on the server database by age and situacao. Both methods remove rows dated
 * on or before the given day: cleanByDate removes those whose situacao is not 1, and
 * deletePedidoAberto removes those whose situacao is 1. PedidoItemDao and PedidoLojaDao find their
 * rows through a subquery on pedido with the same filters. Their matching methods must therefore
 * run before these, or they find nothing to delete.
 */
package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Pedido;

import java.sql.SQLException;
import java.util.Date;

public class PedidoDao extends GenericDao<Pedido, Long> {
    protected PedidoDao(DaoManager daoManager) {
        super(daoManager);
        // Replaces the inherited key column name with codigoAuxiliar.
        this.keyName = "codigoAuxiliar";
    }

    @Override
    public DbType getDbType() {
        return DbType.APENAS_SERVIDOR;
    }

    public void cleanByDate(Date date) {
        StringBuilder sql = new StringBuilder();

        sql.append("delete ");
        sql.append("from   pedido ");
        sql.append("where  situacao != 1 ");
        // The ::date cast drops the time of day, so rows from the given day itself are deleted as
        // well.
        sql.append("and datahora::date <= ?");

        try {
            DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());
            try {
                stList.setDate(1, date);
                stList.executeUpdate();
            }
            finally {
                stList.close();
            }
        }
        catch (SQLException e) {
            // A SQLException leaves as an unchecked EnvironmentException, after the finally block
            // has closed the statement.
            throw new EnvironmentException(e);
        }
    }

    public void deletePedidoAberto(Date date) {
        StringBuilder sql = new StringBuilder();

        sql.append("delete ");
        sql.append("from   pedido ");
        sql.append("where  situacao = 1 ");
        sql.append("and datahora::date <= ?");

        try {
            DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());
            try {
                stList.setDate(1, date);
                stList.executeUpdate();
            }
            finally {
                stList.close();
            }
        }
        catch (SQLException e) {
            throw new EnvironmentException(e);
        }
    }
}
