/*
 * Gives GenericDao access to Loja rows keyed by codigo and refuses to delete the loja with id 1,
 * throwing UserException before GenericDao.delete runs.
 */
package daldanor.daos;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Loja;

public class LojaDao extends GenericDao<Loja, Integer> {

	protected LojaDao(DaoManager daoManager) {
		super(daoManager);
		keyName = "codigo";
	}

	@Override
	public DbType getDbType() {
		return DbType.CADASTRO;
	}
	
	@Override
	public void delete(Loja entity) {
		if(entity.getId().intValue() == 1) {
			throw new UserException("Não é possível excluir a loja com id = 1(Loja padrão).");
		}
		
		super.delete(entity);
	}

}
