package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.VendaPedido;

import java.sql.SQLException;
import java.util.Date;

public class VendaPedidoDao extends GenericDao<VendaPedido, Long> {

	protected VendaPedidoDao(DaoManager daoManager) {
		super(daoManager);
		this.keyName = "pedidoId";
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

	/**
	 * Remove os pedidos vinculados às vendas.
	 * Recebe uma data de corte, todos os registros dessa data para trás serão limpos.
	 *
	 * @param date A data de corte.
	 */
	public void cleanByDate(Date date) {
		// Matches by vendaid through venda directly, so it must run while the sale rows for the
		// period still exist. The ::date cast makes the cutoff inclusive: a sale at 23:59 on that
		// day is removed.
		StringBuilder sql = new StringBuilder();
		sql.append("delete ");
		sql.append("from vendapedido ");
		sql.append("where vendaid in ");
		sql.append("(");
		sql.append("select id ");
		sql.append("from   venda ");
		sql.append("where  datahora::date <= ?");
		sql.append(")");

		try {
			DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString());
			try {
				pstmt.setDate(1, date);
				pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		} catch (SQLException e) {
			throw new EnvironmentException(e);
		}
	}
}
