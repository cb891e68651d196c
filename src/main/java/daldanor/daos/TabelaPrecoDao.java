/*
 * Dao for price tables in the CADASTRO database, keyed by codigo, that protects table 1 from
 * deletion.
 */
package daldanor.daos;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.TabelaPreco;

public class TabelaPrecoDao extends GenericDao<TabelaPreco, Integer> {
	protected TabelaPrecoDao(DaoManager daoManager) {
		super(daoManager);
	}

	{
		keyName = "codigo";
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}

	@Override
	public void delete(TabelaPreco entity) {
		// The check runs before super.delete, so this method refuses table 1 before touching the
		// database. The message is shown to the user.
		if(entity.getId()==1){
			throw new UserException("Não é possível excluir a tabela com id = 1(Tabela de preço padrão).");
		}
		super.delete(entity);
	}
}
