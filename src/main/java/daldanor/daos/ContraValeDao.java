/*
 * Data access for ContraVale entities keyed by the codigo column rather than the default key,
 * reporting DbType.APENAS_SERVIDOR; GenericDao does the rest.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.ContraVale;

public class ContraValeDao extends GenericDao<ContraVale, Integer> {

  protected ContraValeDao(DaoManager daoManager) {
    super(daoManager);
    keyName = "codigo";
  }

  @Override
  public DbType getDbType(){
    return DbType.APENAS_SERVIDOR;
  }
}
