/*
 * Dao for UsuarioGrupo rows that adds nothing to GenericDao beyond reporting the CADASTRO database
 * type.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.UsuarioGrupo;

public class UsuarioGrupoDao extends GenericDao<UsuarioGrupo, Integer> {
  protected UsuarioGrupoDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
