/*
 * Reads the children of a composed merchandise from CADASTRO and keeps only those priced for a
 * given store and price table. getComposicao first loads every composition row of the parent, in
 * id order, and closes that statement. It then asks MercadoriaComposicaoPrecoDao for each child's
 * prices, running one query per child.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Loja;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.TabelaPreco;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MercadoriaComposicaoDao extends GenericDao<MercadoriaComposicao, Integer> {

	protected MercadoriaComposicaoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

	/**
	 * Children of the composed merchandise that have a price in the store and table, in id order,
	 * each with those prices already set.
	 */
	public List<MercadoriaComposicao> getComposicao(int mercadoriaPaiId, Loja loja, TabelaPreco tabelaPreco) {
		List<MercadoriaComposicao> ret = new ArrayList<>();
		MercadoriaComposicaoPrecoDao precoDao = Dao.getDao(MercadoriaComposicaoPrecoDao.class);
		// All rows are read and the result set is closed before any price lookup starts, so the
		// price queries never run while this statement is open.
		try (DaldanorPreparedStatement st = conn().prepareStatement("select * from " + tableName + " where mercadoriaPaiId = ? order by id")) {
			st.setInt(1, mercadoriaPaiId);
			try (DaldanorResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					MercadoriaComposicao composicao = new MercadoriaComposicao();
					doResultSetToEntity(rs, composicao);
					ret.add(composicao);
				}
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
		List<MercadoriaComposicao> comPreco = new ArrayList<>();
		for (MercadoriaComposicao composicao : ret) {
			// loja and tabelaPreco are dereferenced once per child, so null values fail only when
			// the parent has at least one child. For example, three children where only the first
			// and third have prices give a two-element list.
			List<MercadoriaComposicaoPreco> precos = precoDao.listaPrecos(composicao.getId(), loja.getId(), tabelaPreco.getId());
			if (!precos.isEmpty()) {
				composicao.setPrecos(precos);
				comPreco.add(composicao);
			}
		}
		return comPreco;
	}
}
