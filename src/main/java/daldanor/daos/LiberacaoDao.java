package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Liberacao;

import java.util.List;

public class LiberacaoDao extends GenericDao<Liberacao, Long> {

	protected LiberacaoDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.MOVIMENTO;
	}

	/**
	 * Ties each release to the sale, item or payment (referenciaId) and to the PDV, inserting the
	 * new ones and updating the stored ones.
	 */
	public void persiteLiberacoes(List<Liberacao> liberacoes, long referenciaId, int pdvId) {
		for (Liberacao lib : liberacoes) {
			lib.setReferenciaId(referenciaId);
			lib.setPdvId(pdvId);
			if (lib.getId() == null) {
				insert(lib);
			} else {
				update(lib);
			}
		}
	}
}
