/*
 * Data access for CredenciadoraTEFItem entities with Integer keys; every operation comes from
 * GenericDao, and the class reports DbType.CADASTRO.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CredenciadoraTEFItem;

public class CredenciadoraTEFItemDao extends GenericDao<CredenciadoraTEFItem, Integer> {

  protected CredenciadoraTEFItemDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }

}
