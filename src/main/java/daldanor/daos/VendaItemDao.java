/*
 * Deletes sale items for sales on or before a cutoff day, and computes per-product weight
 * statistics from the last 60 days of sales. The statistics query is a UNION ALL of two branches,
 * one for non-fractional products and one for fractional products. Each row is mapped into a
 * Tuple5 of product id, mean unit weight, deviation, minimum tare and maximum tare.
 */
package daldanor.daos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple5;
import daldanor.entidades.VendaItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VendaItemDao extends GenericDao<VendaItem, Long> {

	protected VendaItemDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

	/**
	 * Limpa os items de vendas.
	 * Recebe uma data de corte, todos os registros dessa data para trás serão limpos.
	 *
	 * @param date A data de corte.
	 */
	public void cleanByDate(Date date) {
		StringBuilder sql = new StringBuilder();
		sql.append("delete ");
		sql.append("from   vendaitem ");
		sql.append("where  vendaid in ");
		sql.append("(");
		sql.append("select id ");
		sql.append("from   venda ");
		// The cast to date keeps every sale from the cutoff day regardless of its time.
		sql.append("where  datahora::date <= ?");
		sql.append(")");

		try {
			try (DaldanorPreparedStatement pstmt = conn().prepareStatement(sql.toString())) {
				pstmt.setDate(1, date);
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw new EnvironmentException(e);
		}
	}

	/**
	 * Both branches keep only sales with situacao 1 or 5 from the last 60 days, made on a pdv of
	 * tipo 2, with the item not cancelled, pesomercadoriaself above zero and controlepesoself
	 * equal to 1. Because one branch requires fracionada false and the other true, each
	 * mercadoriaid appears at most once.
	 */
	public List<Tuple5<Integer, Double, Double, Double, Double>> listaMercadoriasAtualizarPeso() {
		String sql =
				"select i.mercadoriaid,\n" +
				"\t   avg(i.pesomercadoriaself / i.qtde) pesomedio,\n" +
				"\t   stddev(i.pesomercadoriaself / i.qtde) desviomedio,\n" +
				"\t   0.0 taraminima,\n" +
				"    0.0 taramaxima\n" +
				"from venda v\n" +
				"join vendaitem i on v.id = i.vendaid\n" +
				"join mercadoria m on m.id = i.mercadoriaid\n" +
				"join pdv p on p.id = v.pdvid\n" +
				"where v.situacao in (1, 5)\n" +
				"  and v.datahora >= CURRENT_DATE - interval '60 days'\n" +
				"  and p.tipo = 2  \n" +
				"  and i.cancelado = false\n" +
				"  and i.pesomercadoriaself > 0\n" +
				"  and m.controlepesoself = 1\n" +
				"  and m.fracionada = false\n" +
				"group by i.mercadoriaid\n" +
				"union all\n" +
				"select i.mercadoriaid,\n" +
				"\t   0 pesomedio,\n" +
				"    0 desviomedio,\n" +
				"\t   avg(case when (i.pesomercadoriaself - i.qtde) <= tm.taramedia then i.pesomercadoriaself - i.qtde else null end) taraminima,\n" +
				"\t   avg(case when (i.pesomercadoriaself - i.qtde) > tm.taramedia then i.pesomercadoriaself - i.qtde else null end) taramaxima\n" +
				"from venda v\n" +
				"join vendaitem i on v.id = i.vendaid\n" +
				"join mercadoria m on m.id = i.mercadoriaid\n" +
				"join pdv p on p.id = v.pdvid\n" +
				"join (\n" +
				"\tselect i2.mercadoriaid,\n" +
				"\t   avg(i2.pesomercadoriaself - i2.qtde) taramedia\n" +
				"    from venda v2\n" +
				"    join vendaitem i2 on v2.id = i2.vendaid\n" +
				"    join mercadoria m2 on m2.id = i2.mercadoriaid\n" +
				"    join pdv p2 on p2.id = v2.pdvid\n" +
				"    where v2.situacao in (1, 5)\n" +
				"      and v2.datahora >= CURRENT_DATE - interval '60 days'\n" +
				"      and p2.tipo = 2  \n" +
				"      and i2.cancelado = false\n" +
				"      and i2.pesomercadoriaself > 0\n" +
				"      and m2.controlepesoself = 1\n" +
				"      and m2.fracionada = true\n" +
				"    group by i2.mercadoriaid\n" +
				") tm on tm.mercadoriaid = i.mercadoriaid\n" +
				"where v.situacao in (1, 5)\n" +
				"  and v.datahora >= CURRENT_DATE - interval '60 days'\n" +
				"  and p.tipo = 2  \n" +
				"  and i.cancelado = false\n" +
				"  and i.pesomercadoriaself > 0\n" +
				"  and m.controlepesoself = 1\n" +
				"  and m.fracionada = true\n" +
				"group by i.mercadoriaid";

		List<Tuple5<Integer, Double, Double, Double, Double>> retorno = new ArrayList<>();
		try (DaldanorPreparedStatement pstmt = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rst = pstmt.executeQuery()) {
				while (rst.next()) {
					// The tuple fields follow the column order: a is the product id, b is
					// pesomedio, c is desviomedio, d is taraminima and e is taramaxima.
					Tuple5<Integer, Double, Double, Double, Double> item = new Tuple5<>();
					item.a = rst.getInt("mercadoriaid");
					item.b = rst.getDouble("pesomedio");
					item.c = rst.getDouble("desviomedio");
					item.d = rst.getDouble("taraminima");
					item.e = rst.getDouble("taramaxima");
					retorno.add(item);
				}
			}
		} catch (SQLException e) {
			throw new EnvironmentException(e);
		}

		return retorno;
	}
}
