/*
 * Queries OutrasOperacoes records with Long ids in the MOVIMENTO database. getUltimoCoo reads a
 * pdv's highest coo through a prepared statement. findJsonSqlite loads every operation and decodes
 * each item's document to compare one field by reflection. resumoDiario loads the matching
 * operation types and totals three amounts in memory. On no match these return 0, null and zero
 * sums respectively.
 */
package daldanor.daos;

import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.tuples.Tuple3;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.Pdv;
import daldanor.entidades.Usuario;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class OutrasOperacoesDao extends GenericDao<OutrasOperacoes, Long> {
	
	protected OutrasOperacoesDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}
	
	public int getUltimoCoo(Pdv pdv) {
		int retorno = 0;
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("Select max(o.coo) coo from " + tableName + " o");
		sbBuilder.append(" where o.pdvId = ?");

		// try-with-resources closes the statement. An SQLException is printed and the starting
		// value 0 is returned, so the caller cannot tell a failure from that value.
		try(DaldanorPreparedStatement pmtst = daoManager.getConnection().prepareStatement(sbBuilder.toString())) {
			pmtst.setInt(1, pdv.getId());
			DaldanorResultSet result = pmtst.executeQuery();
			if (result.next()) {
				retorno = result.getInt("coo");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retorno;
	}
	
	/**
	 * Returns the first operation, in list() order, with an item whose decoded document has a
	 * declared field of that name and whose String.valueOf equals value, so a null field matches
	 * the text null. Only fields declared on the decoded class itself are found, not inherited
	 * ones. A missing field or a null decoded item prints the stack trace and moves on to the next
	 * item.
	 */
	public OutrasOperacoes findJsonSqlite(Class<?> clazz, String field, String value){
		List<OutrasOperacoes> itens = list();
		for(OutrasOperacoes oper : itens){
			for(OutrasOperacoesItem item : oper.getItens()){
				Object decodeItem = oper.carregaClazzDecode(item.getDocumento());
				try {
					Field campo = decodeItem.getClass().getDeclaredField(field);
					campo.setAccessible(true);
					if(!String.valueOf(campo.get(decodeItem)).equals(value)){
						continue;
					}
					return oper;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public Tuple3<Double, Double, Double> resumoDiario(Date data) {
		return resumoDiario(data, null, null);
	}
	
	/**
	 * Sums valorLiquido, acrescimo and desconto into a, b and c over tipo 2, 4, 5, 9 and 11 from data on. Null
	 * pdv or operador means no filter on it. All three stay 0 when nothing matches.
	 */
	public Tuple3<Double, Double, Double> resumoDiario(Date data, Pdv pdv, Usuario operador) {
		StringBuilder where = new StringBuilder();
		where.append("tipo in (2,4,5,9,11)");

		if (pdv != null) {
			where.append("  AND pdvId = " + pdv.getId());
		}

		if (operador != null) {
			where.append("  AND operadorId = " + operador.getId());
		}

		Tuple3<Double, Double, Double> retorno = new Tuple3<>();
		retorno.a = 0D;
		retorno.b = 0D;
		retorno.c = 0D;
		
		// data is not part of the SQL filter, so all rows of these types are loaded and those
		// before data are skipped here. A row stamped exactly at data still counts, since before
		// is false for equal times.
		List<OutrasOperacoes> operacoes = Dao.getDaoMov(OutrasOperacoesDao.class).list(where.toString());
		for (OutrasOperacoes o : operacoes) {
			if (o.getDataHora().before(data)) {
				continue;
			}
			retorno.a += o.getValorLiquido();
			retorno.b += o.getAcrescimo();
			retorno.c += o.getDesconto();
		}
		
		return retorno;
	}
	
}
