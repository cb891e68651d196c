/*
 * Data access for ConfigServico entities with Integer keys; all operations are inherited from
 * GenericDao, and the class reports DbType.CADASTRO.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.servicos.ConfigServico;

public class ConfigServicoDao extends GenericDao<ConfigServico, Integer> {

  protected ConfigServicoDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
