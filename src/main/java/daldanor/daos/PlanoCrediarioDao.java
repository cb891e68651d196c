/*
 * Builds and holds a map from finalizadora id to the crediário plans usable at one loja, read from
 * the CADASTRO database. The map is filled lazily on the first getCacheFinalizadoras call and
 * dropped by close. Until close runs, the lojaId passed to later calls has no effect.
 */
package daldanor.daos;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.Loja;
import daldanor.entidades.PlanoCrediario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanoCrediarioDao extends GenericDao<PlanoCrediario, Integer> {

    /**
     * Null until first use and again after close. A plan with several finalizadoras appears in
     * each of their lists.
     */
    private Map<Integer, List<PlanoCrediario>> cacheFinalizadoras;

    protected PlanoCrediarioDao(DaoManager daoManager) {
        super(daoManager);
        keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    @Override
    public void close() {
        cacheFinalizadoras = null;
        super.close();
    }

    public Map<Integer, List<PlanoCrediario>> getCacheFinalizadoras(int lojaId) {
        if (cacheFinalizadoras == null) {
            this.cacheFinalizadoras = new HashMap<Integer, List<PlanoCrediario>>();

            // Plans are listed through the Dao registry, and a plan outside its effective date
            // range is skipped.
            for (PlanoCrediario pc : Dao.getDao(PlanoCrediarioDao.class).list()) {
                boolean adicionar = DateUtils.isPeriodEffective(pc.getDataInicio(), pc.getDataFim());

                if (adicionar) {
                    List<Loja> lojas = pc.getLojas();

                    // Plano restrito a lojas: so entra se a loja informada estiver na lista
                    if (lojas.size() > 0) {
                        // Example: a plan tied to lojas 2 and 5 is kept for lojaId 5 and dropped
                        // for lojaId 3. A plan with no lojas is kept for every loja.
                        adicionar = false;

                        for (Loja lj : lojas) {
                            if (lj.getId().intValue() == lojaId) {
                                adicionar = true;
                                break;
                            }
                        }
                    }

                    if (adicionar) {
                        List<Finalizadora> finalizadoras = pc.getFinalizadoras();

                        for (Finalizadora f : finalizadoras) {
                            // A list is created the first time each finalizadora id appears, so
                            // only ids with at least one kept plan become keys.
                            List<PlanoCrediario> planos = cacheFinalizadoras.get(f.getId());
                            if (planos == null) {
                                planos = new ArrayList<PlanoCrediario>();
                                cacheFinalizadoras.put(f.getId(), planos);
                            }

                            planos.add(pc);
                        }
                    }
                }
            }
        }

        return cacheFinalizadoras;
    }


}
