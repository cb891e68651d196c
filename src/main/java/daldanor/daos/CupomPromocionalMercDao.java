/*
 * Data access for CupomPromocionalMerc entities with Integer keys, wholly inherited from
 * GenericDao, reporting DbType.CADASTRO as its database type.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CupomPromocionalMerc;

public class CupomPromocionalMercDao extends GenericDao<CupomPromocionalMerc, Integer> {

  protected CupomPromocionalMercDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
