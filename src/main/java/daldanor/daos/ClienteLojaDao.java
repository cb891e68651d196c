/*
 * Data access for ClienteLoja entities with Integer keys, inheriting every operation from
 * GenericDao and reporting DbType.CADASTRO.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.ClienteLoja;

public class ClienteLojaDao extends GenericDao<ClienteLoja, Integer> {

  protected ClienteLojaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
