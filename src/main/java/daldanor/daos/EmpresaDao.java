/*
 * Data access for Empresa entities keyed by cnpjCpf. It adds explicit commit and rollback on the
 * DAO's connection and blocks deletion of the company with id 1.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Empresa;

import java.sql.SQLException;

public class EmpresaDao extends GenericDao<Empresa, Integer> {

  public EmpresaDao(DaoManager daoManager) {
    super(daoManager);
    keyName = "cnpjCpf";
  }

  public void commit() {
    // A checked SQLException from the connection is rethrown as ApplicationException, in both
    // commit and rollback.
    try {
      conn().commit();
    } catch (SQLException e) {
      throw new ApplicationException(e);
    }
  }

  public void rollback() {
    try {
      conn().rollback();
    } catch (SQLException e) {
      throw new ApplicationException(e);
    }
  }

  @Override
  public DbType getDbType(){
    return DbType.APENAS_SERVIDOR;
  }

  @Override
  public void delete(Empresa entity) {
    // Id 1 is rejected with a UserException before GenericDao deletes anything.
    if(entity.getId() == 1) {
      throw new UserException("Não é possível excluir a empresa com id = 1(Empresa padrão).");
    }
    super.delete(entity);
  }
}
