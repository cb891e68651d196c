/*
 * Dao for user-to-store links in the CADASTRO database, loaded per store.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.UsuarioLoja;

public class UsuarioLojaDao extends GenericDao<UsuarioLoja, Integer> {
  protected UsuarioLojaDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }

    @Override
    protected String getFiltroCargaTabela() {
        // Extends the base filter with a condition on the store id from entityFiltro and on other
        // UsuarioLoja rows for the same user.
        return super.getFiltroCargaTabela() + " and (lojaId = "+entityFiltro.getId()+" or not exists(Select 0 from UsuarioLoja u where u.usuarioId = UsuarioLoja.usuarioId))";
    }
    

}
