/*
 * Data access for Cliente records keyed by the codigo column. Its one bulk operation empties the
 * cliente table along with titulo inside a DaoManager transaction, and a failure is recorded in
 * the synchronisation log.
 */
package daldanor.daos;

import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

public class ClienteDao extends GenericDao<Cliente, Integer> {

  protected ClienteDao(DaoManager daoManager) {
    super(daoManager);
    keyName = "codigo";
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }

  public void deletaTodosClientes() {
    daoManager.unblocableTransaction(true,
      (entrada) -> {
        // Both tables are cleared in one statement, titulo first; an SQLException is printed and
        // turns the callback's result to false.
        try (DaldanorPreparedStatement pmp = conn().prepareStatement(
            "delete from titulo; delete from cliente;")) {
          pmp.executeUpdate();
        } catch (SQLException ex) {
          entrada = false;
          ex.printStackTrace();
        }
        return entrada;
      },
      (retorno, erro) -> {
        // The error callback keeps one log row of type INTEGRACAO_IMP_CLIENTE with no pdvId or
        // idReferencia. It loads that row or creates it, overwrites its text with the message and
        // stack trace, then updates or inserts depending on whether it already has an id.
        StringWriter stack = new StringWriter();
        erro.printStackTrace(new PrintWriter(stack));

        LogSincronizacaoDao logDao = Dao.getDao(LogSincronizacaoDao.class);
        LogSincronizacao log = logDao.firstResult("pdvId is null and idReferencia is null and tipo = "+LogSincronizacaoTipo.INTEGRACAO_IMP_CLIENTE.getCodigo());
        if(log == null) {
          log = new LogSincronizacao();
          log.setTipo(LogSincronizacaoTipo.INTEGRACAO_IMP_CLIENTE);
        }
        log.setLogTexto("Erro ao deletar os clientes \n" + erro.getMessage() + "\n" + stack.toString());
        
        if(log.getId() == null) {
          logDao.insert(log);
        } else {
          logDao.update(log);
        }
      });
  }
}
