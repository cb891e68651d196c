/*
 * Data access for Bandeira entities with Integer keys; all behaviour comes from GenericDao, and
 * this class only reports DbType.CADASTRO.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Bandeira;

public class BandeiraDao extends GenericDao<Bandeira, Integer> {

  protected BandeiraDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
