/*
 * Loads MercadoriaPreco rows from the CADASTRO database, limits table loads to one lojaId, and
 * lists prices for an Elemento's children cheapest first.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Elemento;
import daldanor.entidades.Loja;
import daldanor.entidades.MercadoriaPreco;

import java.util.List;

public class MercadoriaPrecoDao extends GenericDao<MercadoriaPreco, Integer> {

	protected MercadoriaPrecoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
	
	@Override
	protected String getFiltroCargaTabela() {
		// entityFiltro's id becomes the lojaId condition, so entityFiltro must be set before a
		// table load.
		return super.getFiltroCargaTabela() + " and lojaId = " + entityFiltro.getId();
	}

	/**
	 * Lists price table 1 rows in the given loja for the products referenced by the element's
	 * children. Sorting uses precovenda, or precooferta when precovenda is null.
	 */
	public List<MercadoriaPreco> retornaMenorPrecoElemento(Elemento elemento, Loja loja) {
		String filhosId = Entity.idsFromList(elemento.getFilhos());

		StringBuilder query = new StringBuilder();
		query.append("mercadoriaId in (");
		query.append("\t\tselect mercadoriaId from elemento where id in (" + filhosId + ")");
		query.append(") and lojaId = "+ loja.getId());
		query.append(" and tabelaprecoId = 1");
		query.append(" order by coalesce(precovenda, precooferta) asc");

		return list(query.toString());
	}

}
