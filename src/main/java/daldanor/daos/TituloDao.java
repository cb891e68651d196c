/*
 * Dao for Titulo rows in the CADASTRO database. Its keyName is numeroDocumento rather than codigo.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Titulo;

public class TituloDao extends GenericDao<Titulo, Integer> {
  protected TituloDao(DaoManager daoManager) {
    super(daoManager);
  }

  {
    keyName = "numeroDocumento";
  }
  
  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
