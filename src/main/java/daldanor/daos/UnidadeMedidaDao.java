/*
 * Dao for UnidadeMedida rows that adds nothing to GenericDao beyond reporting the CADASTRO
 * database type.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.UnidadeMedida;

public class UnidadeMedidaDao extends GenericDao<UnidadeMedida, Integer> {
  protected UnidadeMedidaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
