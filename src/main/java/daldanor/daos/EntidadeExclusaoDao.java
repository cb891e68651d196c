/*
 * Tracks rows of other tables in the EntidadeExclusao table as (nome, id) pairs, where nome is the
 * table name, and deletes what those pairs point to. insereExclusoes fills the list,
 * apagaIntegracaoMap and apagaRegistros act on it, and limpaExclusao empties it. For one table,
 * apagaIntegracaoMap must run before apagaRegistros, because it reads campoChave through a join on
 * rows that apagaRegistros removes.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.EntidadeExclusao;

public class EntidadeExclusaoDao extends GenericDao<EntidadeExclusao, Long> {
	
	protected EntidadeExclusaoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.APENAS_SERVIDOR;
	}

	public void limpaExclusao() {
		String sql = "delete from " + tableName;
		execUpdate(sql);
	}
	
	public void insereExclusoes(String nomeEntidade, String filtro) {
		// nomeEntidade is both the table read and the literal stored as nome; filtro is raw SQL
		// after where, and null lists every row.
		String sql = "insert into EntidadeExclusao (nome, id) (select '" + nomeEntidade + "', id from " + nomeEntidade;
		if(filtro != null) {
			sql += " where " + filtro;
		}
		sql += ")";
		execUpdate(sql);
	}
	
	public void removeExclusao(String nomeEntidade, long id) {
		String filtro = "nome = '" + nomeEntidade + "' and id = " + id;
		deleteByFilter(filtro);
	}
	
	public void apagaRegistros(String nomeEntidade) {
		String sql = "delete from " + nomeEntidade + " where id in (select id from EntidadeExclusao where nome = '" + nomeEntidade + "')";
		execUpdate(sql);
	}
	
	public void apagaIntegracaoMap(String nomeEntidade, String campoChave) {
		String sql = "delete from IntegracaoMap where entidade = '" + nomeEntidade + "' and chaveLocal in (select e." + campoChave  + " from EntidadeExclusao ee join " + nomeEntidade + " e on e.id = ee.id where ee.nome = '" + nomeEntidade + "')";
		execUpdate(sql);
	}

}
