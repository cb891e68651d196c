/*
 * Deletes synchronization logs of one tipo and counts logs per tipo for a dashboard, reporting
 * DbType.MOVIMENTO. The delete statement is prepared once into the inherited stDelete field and
 * reused on later calls.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple2;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LogSincronizacaoDao extends GenericDao<LogSincronizacao, Long> {

	protected LogSincronizacaoDao(DaoManager daoManager) {
		super(daoManager);
	}
	
	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}
	
	protected void prepareDeleteByTipo() throws SQLException {
		// Prepares only when stDelete is null, so whatever statement that field already holds is
		// the one deleteByTipo executes.
		if(stDelete == null) {
			String sql = "delete from " + tableName + " where tipo = ? ";
			stDelete = conn().prepareStatement(sql);
		}
	}
	
	public void deleteByTipo(LogSincronizacaoTipo tipo) {
		try {
			prepareDeleteByTipo();
			stDelete.setObject(1, tipo.getCodigo());
			stDelete.executeDelete();
		} catch (SQLException e) {
			// Unlike the count query, a failure here surfaces as UserException.
			throw new UserException(e);
		}
	}
	
	/**
	 * Returns one tuple per distinct tipo in no set order; for three rows of one known tipo it
	 * yields that tipo's description with 3.
	 */
	public List<Tuple2<String, Integer>> listaLogsDashboardPorTipo() {
		List<Tuple2<String, Integer>> logs = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		
		sql.append("select count(*) quantidade, l.tipo from logsincronizacao l ");
		sql.append("group by l.tipo");
		

		
		try (
				DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());
			) {
			
			try (DaldanorResultSet rs = stList.executeQuery()) {
				while(rs.next()) {
					String tipo = null;
					Integer quantidade;
					
					// A code with no LogSincronizacaoTipo still gets a tuple, labelled with fixed
					// placeholder text instead of a description.
					if(LogSincronizacaoTipo.fromCodigo(rs.getInt("tipo")) == null) {
						tipo = "Descrição não encontrada";
					} else {
						tipo = LogSincronizacaoTipo.fromCodigo(rs.getInt("tipo")).getDescricao();
					}
					quantidade = rs.getInt("quantidade");
					
					logs.add(new Tuple2<String, Integer>(tipo, quantidade));
				}
				
			}
			
			return logs;
			
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
}
