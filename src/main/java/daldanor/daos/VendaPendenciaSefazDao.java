/*
 * Counts the VendaPendenciaSefaz rows and returns the count as a list of label and count pairs.
 * The single count query runs on the DAO's connection, and SQLException is rethrown as
 * ApplicationException.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple2;
import daldanor.entidades.VendaPendenciaSefaz;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VendaPendenciaSefazDao extends GenericDao<VendaPendenciaSefaz, Long> {

	public VendaPendenciaSefazDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return null;
	}

	public List<Tuple2<String, Integer>> listaVendasDashboardPorQtde() {
		List<Tuple2<String, Integer>> vendas = new ArrayList<>();

		StringBuilder sql = new StringBuilder();
		// count(*) without a grouping always returns exactly one row, 0 for an empty table, so the
		// list holds exactly one entry whenever the query succeeds.
		sql.append("select count(*) as qtde from vendaPendenciaSefaz vps ");

		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString())) {
			try (DaldanorResultSet rs = stList.executeQuery()) {
				while (rs.next()) {
					String tipo = "Vendas Pend\u00eantes";
					Integer quantidade = rs.getInt("qtde");

					vendas.add(new Tuple2<>(tipo, quantidade));
				}
				// The return happens inside both try-with-resources blocks, so the result set and
				// the statement are closed before the list reaches the caller.
				return vendas;
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
}
