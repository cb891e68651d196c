package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Elemento;
import daldanor.entidades.ElementoPreco;
import daldanor.entidades.Loja;

import java.sql.SQLException;

public class ElementoPrecoDao extends GenericDao<ElementoPreco, Integer> {

  protected ElementoPrecoDao(DaoManager daoManager) {
    super(daoManager);
    keyName = "id";
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }

  /**
   * Busca o preço de menor valor entre os filhos de um elemento na loja.
   */
  public ElementoPreco getFilhoMenorValor(Elemento elemento, Loja loja) {
    // filhosId is a comma list of the child ids, placed straight into the IN clause.
    String filhosId = Entity.idsFromList(elemento.getFilhos());

    // Ordering by valor ascending makes the first result the cheapest child price in this store.
    return this.firstResult("elementoId in ("+filhosId+") and lojaId = "+loja.getId()+" order by valor asc");
  }

  /**
   * Verifica se existe algum filho que não tem preço definido.
   */
  public boolean existeElementoSemPreco(Elemento elemento, Loja loja) {
    String filhosId = Entity.idsFromList(elemento.getFilhos());

    StringBuilder sbBuilder = new StringBuilder();
    sbBuilder.append("select e.id from Elemento e left join ElementoPreco ep on e.id = ep.elementoId and ep.lojaId = ?");
    // The join is limited to the given store, so only a price in this store counts as priced.
    sbBuilder.append(" where e.id in ("+filhosId+") and ep.id is null");

    try (DaldanorPreparedStatement pmtst = daoManager.getConnection().prepareStatement(sbBuilder.toString())) {
      pmtst.setInt(1, loja.getId());
      try (DaldanorResultSet result = pmtst.executeQuery()) {
        if(result.next()) {
          return true;
        }
      }
    } catch (SQLException e) {
      // On a SQL error, the failure is logged and the method falls through to false.
      DaldanorLogger.error(e);
    }

    return false;
  }
}
