/*
 * Deletes VendaItemCompValor rows, which are reached through vendaitem and venda, either for one
 * sale or for every sale up to a cutoff day, on the MOVIMENTO database type. Each method runs a
 * single DELETE on the DAO's connection and rethrows SQLException as an unchecked exception.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItemCompValor;

import java.sql.SQLException;
import java.util.Date;

public class VendaItemCompValorDao extends GenericDao<VendaItemCompValor, Long> {

	protected VendaItemCompValorDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

	public void removePackVenda(Venda venda) {
		// The sale id is concatenated into the SQL text, so venda must be non-null with its id
		// set; only rows whose tipocomplemento is 5 are removed.
		String sql = "delete from vendaitemcompvalor where id in (\r\n" +
				"select vic.id\r\n" +
				"from vendaitem vi\r\n" +
				"join vendaitemcompvalor vic on vic.vendaitemid = vi.id\r\n" +
				"where vic.tipocomplemento = 5 and vi.vendaid = "
				+ venda.getId() + ")";

		try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
			st.executeUpdate();
		} catch (SQLException e) {
			// Errors here surface as ApplicationException, while cleanByDate in this class throws
			// EnvironmentException.
			throw new ApplicationException(e);
		}
	}

	/**
	 * Limpa os items de complementos de preços.
	 * Recebe uma data de corte, todos os registros dessa data para trás serão limpos.
	 *
	 * @param date A data de corte.
	 */
	public void cleanByDate(Date date) {
		StringBuilder sql = new StringBuilder();
		sql.append("delete ");
		sql.append("from   vendaitemcompvalor ");
		sql.append("where  vendaitemid in ");
		sql.append("(");
		sql.append("select id ");
		sql.append("from   vendaitem ");
		sql.append("where  vendaid in ");
		sql.append("(");
		sql.append("select id ");
		sql.append("from   venda ");
		// Casting datahora to date drops the time of day, so sales at any hour of the cutoff day
		// itself are purged too.
		sql.append("where  datahora::date <= ?");
		sql.append(")");
		sql.append(")");

		try (DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString())) {
			pstmt.setDate(1, date);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new EnvironmentException(e);
		}
	}
}
