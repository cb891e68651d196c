/*
 * Keeps the configuration values that apply to the current pdv in a key-to-value map and answers
 * lookups from it, using each key's default when the stored value is empty. It also finds active
 * service configurations for a pdv. Rows of the pdv's own store are tried first and rows with no
 * store come after, and a row linked to specific pdvs is kept only for a pdv in that list. A
 * single instance comes from getInstance, whose first call builds the map. recarregaConfigs
 * rebuilds the map later from the database.
 */
package daldanor.service;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.Loja;
import daldanor.entidades.Pdv;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoPdv;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigService extends BasePdvConfig{

    /**
     * The literal used for the active flag in query filters depends on the application type: 1
     * when running as PDV, "true" otherwise. Every filter built here appends it as "ativo = ...".
     */
    private final Object paramTrue = Dao.getAppType() == AppType.PDV ? Integer.valueOf(1) : "true";

    private static ConfigService instance;
    private final ConfigServicoDao configServiceDao;
    /**
     * Replaced as a whole map by recarregaConfigs rather than edited in place, so a map returned
     * earlier by getConfigs keeps the older values.
     */
    private Map<String, String> configs;

    /**
     * Reached only through getInstance. Configs are loaded right away, so PdvDaldanor must already
     * have a pdv with a store.
     */
    private ConfigService() {
        configServiceDao = Dao.getDao(ConfigServicoDao.class);
        recarregaConfigs();
    }

    @Override
    public String asString(final Configs config) {
        // The map is keyed by the enum constant's toString, matching the config column loaded by
        // recarregaConfigs.
        final String cfg = config.toString();
        final String cfgValor = configs.get(cfg);
        // The default is used only when the stored value is missing or empty and the default
        // itself is not empty. Stored "" with default "5" gives "5", and stored "" with no default
        // gives the stored "" back.
        if (StringUtil.nullOrEmpty(cfgValor)) {
            if (!StringUtil.nullOrEmpty(config.getValorPadrao())) {
                return config.getValorPadrao();
            }
        }
        return cfgValor;
    }

    /**
     * The first call builds the instance, and with it loads the configs. Later calls reuse it.
     */
    public static ConfigService getInstance() {
        if (instance == null) {
            instance = new ConfigService();
        }
        return instance;
    }

    public ConfigServico buscaConfigServico(final Pdv pdv, final TipoServico tipo) {
        return doBuscaServico(pdv, "tipoServico = " + tipo.getCodigo());
    }

    /**
     * With a pdv, the first query asks for an active row of the pdv's store, then falls back to an
     * active row with no store. The pdv link check runs only after that fallback, so a store row
     * linked only to other pdvs yields null without trying the rows that have no store.
     */
    private ConfigServico doBuscaServico(final Pdv pdv, final String filtro) {
        ConfigServico config = configServiceDao.firstResult(filtro +
                (pdv != null ? " and lojaId = " + pdv.getLoja().getId() +
                        " and ativo = " + paramTrue : ""));

        if (config == null) {
            config = configServiceDao.firstResult(filtro + " and lojaId is null and ativo = " + paramTrue);
        }

        // Com pdvs vinculados, o serviço só vale para os pdvs da lista
        if (config != null && !config.getPdvsAtivos().isEmpty()) {
            // When pdv is null, no link can match, so a linked configuration always gives null
            // here.
            boolean adicionar = false;
            for (ConfigServicoPdv c : config.getPdvsAtivos()) {
                if (pdv != null && c.getPdvId() == pdv.getId()) {
                    adicionar = true;
                    break;
                }
            }

            if (!adicionar) {
                return null;
            }
            return config;
        }
        return config;
    }

    public List<ConfigServico> buscaConfigServico(final Pdv pdv, final String filtro) {
        return doBuscaServicos(pdv, filtro);
    }

    /**
     * Rows of the pdv's store are listed first. Rows with no store are read only when the store
     * gives none. A row linked to pdvs is kept only if this pdv is among them.
     */
    private List<ConfigServico> doBuscaServicos(final Pdv pdv, String filtro) {
        StringBuilder where = new StringBuilder();
        // The active condition goes into filtro itself, not just the builder, so the no-store
        // query below reuses it.
        filtro += " and ativo = " + paramTrue;
        where.append(filtro);
        if (pdv != null) {
            where.append(" and lojaId = " + pdv.getLoja().getId());
        }

        List<ConfigServico> retorno = new ArrayList<>();
        for (ConfigServico config : configServiceDao.list(where.toString())) {
            if (config.getPdvsAtivos().size() > 0) {
                for (ConfigServicoPdv c : config.getPdvsAtivos()) {
                    if (pdv != null && c.getPdvId() == pdv.getId()) {
                        retorno.add(config);
                        break;
                    }
                }
            }else {
                retorno.add(config);
            }
        }

        // The no-store rows are read only when nothing from the store survived the pdv-link
        // filter, so an empty list after filtering also triggers the fallback.
        if (retorno.size() == 0) {
            where.setLength(0);
            where.append(filtro);
            where.append(" and lojaId is null ");
            for (ConfigServico config : configServiceDao.list(where.toString())) {
                if (config.getPdvsAtivos().size() > 0) {
                    for (ConfigServicoPdv c : config.getPdvsAtivos()) {
                        if (pdv != null && c.getPdvId() == pdv.getId()) {
                            retorno.add(config);
                            break;
                        }
                    }
                }else {
                    retorno.add(config);
                }
            }
        }
        return retorno;
    }

    public ConfigServico buscaConfigServicoEstacionamento(Pdv pdv) {
        // Matches either of the two parking barrier service types. doBuscaServico adds the store
        // and active conditions on top of this filter.
        String filtro = "tipoServico in (" + TipoServico.CANCELA_FACTOYSI.getCodigo() + "," +
                TipoServico.CANCELA_LINK.getCodigo() + ") and ativo = " + paramTrue;
        return doBuscaServico(pdv, filtro);
    }

    public Map<String, String> getConfigs() {
        return configs;
    }

    public void recarregaConfigs() {
        final Pdv pdv = PdvDaldanor.get().getPdv();
        final Loja loja = pdv.getLoja();

        ConfigPdvDao cfgDao = Dao.getDao(ConfigPdvDao.class);
        // Loads general, store-wide and pdv-specific rows in one query. Rows belonging to another
        // store or another pdv are excluded by the two or-conditions.
        String filter = "(lojaid is null or lojaid = " + loja.getId() + ") and (pdvid is null or pdvid = " + pdv.getId() + ") order by config";

        Map<String, ConfigPdv> cfgs = new HashMap<>();
        for (ConfigPdv item : cfgDao.list(filter)) {
            ConfigPdv cfg = cfgs.get(item.getConfig());

            // For example, rows for key X arrive in the order general, store 3 with no pdv, then
            // pdv 7. The store row replaces the general one, and the pdv row replaces the store
            // row. If the pdv row came first, the later store row would not replace it, because
            // the kept row's pdv id is above zero.
            int pdvId = Utils.ubx(item.getPdvId());
            int lojaId = Utils.ubx(item.getLojaId());

            // Configuração do pdv prevalece sobre a da loja, que prevalece sobre a geral
            if ((cfg == null) || (pdvId > 0) || (lojaId > 0 && pdvId == 0 && Utils.ubx(cfg.getPdvId()) == 0)) {
                // A later row replaces the one already kept when it is pdv-specific, or
                // store-specific with no pdv while the kept row is not pdv-specific. A general row
                // only fills a key that is still empty.
                cfgs.put(item.getConfig(), item);
            }
        }

        // Only the winning value of each key is kept. The row's store and pdv ids are dropped.
        configs = new HashMap<>(cfgs.size());
        for (ConfigPdv cfg : cfgs.values()) {
            configs.put(cfg.getConfig(), cfg.getValor());
        }
    }
}
