/*
 * Dao for ServicoTributacao rows in the CADASTRO database, loaded per store.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.ServicoTributacao;

public class ServicoTributacaoDao extends GenericDao<ServicoTributacao, Integer> {
	protected ServicoTributacaoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

    @Override
    protected String getFiltroCargaTabela() {
        // Keeps the base filter and adds the store id from entityFiltro, so only this store's rows
        // are loaded.
        return super.getFiltroCargaTabela() + " and lojaId = "+entityFiltro.getId();
    }
}
