/*
 * Data access for ConfigServicoPdv entities that uses the pdvId column as the key instead of the
 * default, reporting DbType.CADASTRO.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.servicos.ConfigServicoPdv;

public class ConfigServicoPdvDao extends GenericDao<ConfigServicoPdv, Integer> {

  protected ConfigServicoPdvDao(DaoManager daoManager) {
    super(daoManager);
    this.keyName = "pdvId";
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
