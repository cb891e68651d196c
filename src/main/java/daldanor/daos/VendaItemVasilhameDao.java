/*
 * Generic persistence for VendaItemVasilhame on the MOVIMENTO database type, plus a purge. The
 * purge deletes every row whose sale item belongs to a sale dated on or before a cutoff day.
 */
package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaItemVasilhame;

import java.sql.SQLException;
import java.util.Date;

public class VendaItemVasilhameDao extends GenericDao<VendaItemVasilhame, Long> {

	protected VendaItemVasilhameDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

	/**
	 * Limpa as vendas de vasilhames.
	 * Recebe uma data de corte, todos os registros dessa data para trás serão limpos.
	 *
	 * @param date A data de corte.
	 */
	public void cleanByDate(Date date) {
		StringBuilder sql = new StringBuilder();
		sql.append("delete ");
		sql.append("from   vendaitemvasilhame ");
		sql.append("where  vendaitemid in ");
		sql.append("(");
		sql.append("select id ");
		sql.append("from   vendaitem ");
		sql.append("where vendaid in ");
		sql.append("(");
		sql.append("select id ");
		sql.append("from   venda ");
		// Rows are found through two nested subqueries, from vendaitem to venda, and datahora is
		// cast to date so the whole cutoff day is included.
		sql.append("where  datahora::date <= ?");
		sql.append(")");
		sql.append(")");

		try {
			DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString());
			try {
				pstmt.setDate(1, date);
				pstmt.executeUpdate();
			} finally {
				// Closing in finally releases the statement whether the update succeeds or throws,
				// and a SQLException raised by close is also converted to EnvironmentException.
				pstmt.close();
			}
		} catch (SQLException e) {
			throw new EnvironmentException(e);
		}
	}
}
