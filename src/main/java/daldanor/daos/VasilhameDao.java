/*
 * Puts an in-memory map of Vasilhame entities keyed by id in front of the generic lookup.
 * buscaVasilhame reads the map first and falls back to find on the DAO returned by Dao.getDao.
 * Callers fill and empty the map themselves through the add and remove methods.
 */
package daldanor.daos;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.Vasilhame;

import java.util.HashMap;
import java.util.Map;

public class VasilhameDao extends GenericDao<Vasilhame, Integer> {

	private Map<Integer, Vasilhame> cacheVasilhame = new HashMap<>();

	protected VasilhameDao(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public DbType getDbType() {
		return DbType.APENAS_SERVIDOR;
	}

	public Vasilhame buscaVasilhame(Integer codigo) {
		Vasilhame vas = cacheVasilhame.get(codigo);
		if (vas == null) {
			// A row loaded here is not stored in the map, so later misses for the same code query
			// again until adicionaVasilhameCache is called.
			vas = Dao.getDao(VasilhameDao.class).find(codigo);
		}

		return vas;
	}

	public void removeVasilhameCache(Vasilhame vasilhame) {
		if (vasilhame != null) {
			cacheVasilhame.remove(vasilhame.getId());
		}
	}

	public void adicionaVasilhameCache(Vasilhame vasilhame) {
		cacheVasilhame.put(vasilhame.getId(), vasilhame);
	}
}
