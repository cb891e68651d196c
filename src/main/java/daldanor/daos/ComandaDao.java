/*
 * Data access for Comanda entities with Integer keys; GenericDao supplies every operation, and
 * this class reports DbType.APENAS_SERVIDOR.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Comanda;

public class ComandaDao extends GenericDao<Comanda, Integer> {

  protected ComandaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.APENAS_SERVIDOR;
  }
}
