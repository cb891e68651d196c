/*
 * Data access for CredenciadoraTEF entities with Integer keys, inheriting all operations from
 * GenericDao and reporting DbType.CADASTRO.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CredenciadoraTEF;

public class CredenciadoraTEFDao extends GenericDao<CredenciadoraTEF, Integer> {

  protected CredenciadoraTEFDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
