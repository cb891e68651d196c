/*
 * Summarises the newest generated load (CargaGerada) for each store, read from the
 * DbType.APENAS_SERVIDOR database. Rows are mapped through the inherited doResultSetToEntity, and
 * each one becomes a display pair.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.CargaGerada;

import java.util.ArrayList;
import java.util.List;

public class CargaGeradaDao extends GenericDao<CargaGerada, Integer> {

  protected CargaGeradaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.APENAS_SERVIDOR;
  }

  public List<Tuple2<String, String>> listaUltimasCargaPorLoja() {
    List<Tuple2<String, String>> results = new ArrayList<>();
    StringBuilder sql = new StringBuilder();
    sql.append("with ultimasCargas as (");
    // Within each lojaid partition, first_value takes the id of the row with the latest datahora,
    // and DISTINCT leaves one id per store; loads 4 at 10:00 and 9 at 11:00 for one store keep
    // only 9.
    sql.append("SELECT DISTINCT first_value(id) OVER (PARTITION BY lojaid ORDER BY datahora DESC) as id ");
    sql.append("FROM cargagerada ) ");
    sql.append("select c.* from cargagerada c inner join ultimasCargas uc on c.id = uc.id ");
    sql.append("inner join loja l on c.lojaid = l.id ");
    sql.append("order by l.codigo");

    try (DaldanorPreparedStatement pstmt = daoManager.getConnection().prepareStatement(sql.toString())) {
      try (DaldanorResultSet resultSet = pstmt.executeQuery()) {
        while (resultSet.next()) {
          CargaGerada carga = new CargaGerada();
          doResultSetToEntity(resultSet, carga);
          Tuple2<String, String> item = new Tuple2<>();
          // Pair a is 'codigo - razaoSocial' of the store and pair b is the full date-time text,
          // so the list follows the store code order of the query.
          item.a = carga.getLoja().getCodigo() + " - " + carga.getLoja().getRazaoSocial();
          item.b = DateUtils.dateTimeCompleteToStr(carga.getDataHora());
          results.add(item);
        }
      }
    } catch (Exception e) {
      DaldanorLogger.error(e);
      // A failure is logged and returns null, not an empty list, so callers must tell the two
      // apart.
      return null;
    }
    return results;
  }
}
