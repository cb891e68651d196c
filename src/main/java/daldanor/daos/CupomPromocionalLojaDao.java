/*
 * Data access for CupomPromocionalLoja entities with Integer keys, wholly inherited from
 * GenericDao, reporting DbType.CADASTRO as its database type.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.CupomPromocionalLoja;

public class CupomPromocionalLojaDao extends GenericDao<CupomPromocionalLoja,Integer>{

  protected CupomPromocionalLojaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }
}
