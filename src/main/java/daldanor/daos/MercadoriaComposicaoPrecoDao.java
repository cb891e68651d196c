/*
 * Reads composition prices from CADASTRO. Both lookups build their SQL and pass it to consulta,
 * which binds the arguments in order and maps each row to a new entity. listaPrecos filters by
 * composition id, store id and table id. buscaEntidade joins up through the composition, the
 * parent merchandise and the price table so it can match by codes instead of ids.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.MercadoriaComposicaoPreco;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for composition prices in CADASTRO. Table loads are limited to one loja.
 */
public class MercadoriaComposicaoPrecoDao extends GenericDao<MercadoriaComposicaoPreco, Integer> {

	protected MercadoriaComposicaoPrecoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

	@Override
	protected String getFiltroCargaTabela() {
		// The store id is concatenated into the text rather than bound. For example, an inherited
		// filter X and store id 3 give "X and lojaId = 3".
		return super.getFiltroCargaTabela() + " and lojaId = " + entityFiltro.getId();
	}

	public List<MercadoriaComposicaoPreco> listaPrecos(int mercadoriaComposicaoId, int lojaId, int tabelaPrecoId) {
		// The three ints are passed in the same order as the placeholders, because consulta binds
		// them by position.
		return consulta("select * from " + tableName + " where mercadoriaComposicaoId = ? and lojaId = ? and tabelaPrecoId = ? order by id",
				mercadoriaComposicaoId, lojaId, tabelaPrecoId);
	}

	/**
	 * Price of the child mercadoriaId in the composition whose merchandise has codigoComposicao,
	 * under the price table with codigo tabelaPrecoCodigo. Null when there is none.
	 */
	public MercadoriaComposicaoPreco buscaEntidade(String codigoComposicao, int mercadoriaId, int tabelaPrecoCodigo) {
		// m.codigo is compared with the string codigoComposicao and t.codigo with the int
		// tabelaPrecoCodigo. "order by p.id limit 1" keeps the lowest-id price when several match.
		List<MercadoriaComposicaoPreco> ret = consulta("select p.* from " + tableName + " p"
				+ " join mercadoriaComposicao mc on mc.id = p.mercadoriaComposicaoId"
				+ " join mercadoria m on m.id = mc.mercadoriaPaiId"
				+ " join tabelaPreco t on t.id = p.tabelaPrecoId"
				+ " where m.codigo = ? and mc.mercadoriaId = ? and t.codigo = ? order by p.id limit 1",
				codigoComposicao, mercadoriaId, tabelaPrecoCodigo);
		return ret.isEmpty() ? null : ret.get(0);
	}

	/**
	 * parametros[i] goes to placeholder i + 1. The list is fully built inside the try, so it is
	 * complete before the statement and result set close. Any SQLException is rethrown wrapped in
	 * an ApplicationException.
	 */
	private List<MercadoriaComposicaoPreco> consulta(String sql, Object... parametros) {
		try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				st.setObject(i + 1, parametros[i]);
			}
			try (DaldanorResultSet rs = st.executeQuery()) {
				List<MercadoriaComposicaoPreco> ret = new ArrayList<>();
				while (rs.next()) {
					MercadoriaComposicaoPreco preco = new MercadoriaComposicaoPreco();
					doResultSetToEntity(rs, preco);
					ret.add(preco);
				}
				return ret;
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
}
