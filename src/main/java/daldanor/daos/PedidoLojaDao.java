/*
 * Deletes pedidoLoja rows on the server database, either for one pedido or for every pedido
 * selected by date and situacao. cleanByDate and deletePedidoAberto pick pedido ids through a
 * subquery with the same filters PedidoDao uses. They must run before the matching PedidoDao
 * method, while the pedido rows still exist, or they delete nothing.
 */
package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoLoja;

import java.sql.SQLException;
import java.util.Date;

public class PedidoLojaDao extends GenericDao<PedidoLoja, Long> {
    protected PedidoLojaDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.APENAS_SERVIDOR;
    }

    public void cleanByDate(Date date) {
        StringBuilder sql = new StringBuilder();

        sql.append("delete ");
        sql.append("from   pedidoloja ");
        sql.append("where  pedidoid in ");
        sql.append("(");
        sql.append("select id ");
        sql.append("from   pedido ");
        sql.append("where  situacao != 1 ");
        // Because of the ::date cast, every time on the given day counts: with date on the 10th, a
        // pedido from the 10th at 23:00 is included.
        sql.append("and datahora::date <= ?");
        sql.append(")");


        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString())) {
            stList.setDate(1, date);
            stList.executeUpdate();
        }
        catch (SQLException e) {
            // A SQLException is rethrown as an unchecked EnvironmentException, after
            // try-with-resources has closed the statement.
            throw new EnvironmentException(e);
        }

    }

    public void deletePedidoAberto(Date date) {
        StringBuilder sql = new StringBuilder();

        sql.append("delete ");
        sql.append("from   pedidoloja ");
        sql.append("where  pedidoid in ");
        sql.append("(");
        sql.append("select id ");
        sql.append("from   pedido ");
        sql.append("where  situacao = 1 ");
        // Mirrors cleanByDate but selects pedidos whose situacao is exactly 1.
        sql.append("and datahora::date <= ?");
        sql.append(")");


        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString())) {
            stList.setDate(1, date);
            stList.executeUpdate();
        }
        catch (SQLException e) {
            throw new EnvironmentException(e);
        }

    }

    /**
     * Removes every loja row of the order. Any exception reaches the caller wrapped in a
     * RuntimeException.
     */
    public void deteleAllLojas(Pedido pedido) {
        try (DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement("delete from pedidoLoja where pedidoId = ?")) {
            // A pedido with a null id fails on longValue before any delete runs, and that failure
            // is wrapped in the same way.
            pp.setLong(1, pedido.getId().longValue());
            pp.executeDelete();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
