/*
 * Dao for SetorImpressao rows that adds nothing to GenericDao beyond reporting the CADASTRO
 * database type.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.SetorImpressao;

public class SetorImpressaoDao extends GenericDao<SetorImpressao, Integer> {
  protected SetorImpressaoDao(DaoManager daoManager) {
    super(daoManager);
  }

  @Override
  public DbType getDbType() {
    return DbType.CADASTRO;
  }
}
