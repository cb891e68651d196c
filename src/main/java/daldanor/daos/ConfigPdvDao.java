/*
 * Reads configuration rows from the configs table, keyed by the config column, and merges them
 * across three scopes: point of sale, store and global. listaConfiguracoesHierarquica calls
 * preencheConfiguracoes once per scope, most specific first. All calls share one map keyed by
 * config name, so the row from the earliest scope is the one kept.
 */
package daldanor.daos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.entidades.ConfigPdv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigPdvDao extends GenericDao<ConfigPdv, Integer> {

  protected ConfigPdvDao(DaoManager daoManager) {
    super(daoManager);
    this.keyName = "config";
  }

  @Override
  public String getTableName() {
    return "configs";
  }

  @Override
  public DbType getDbType(){
    return DbType.CADASTRO;
  }

  public List<ConfigPdv> listaConfiguracoesHierarquica(Integer lojaId, Integer pdvId) {
    Map<String, ConfigPdv> configs = new HashMap<>();

    //Nível PDV
    if(pdvId != null && lojaId != null) {
      preencheConfiguracoes("lojaid = ? AND pdvid = ?", configs, lojaId, pdvId);
    }

    //Nível loja
    if(lojaId != null) {
      preencheConfiguracoes("lojaid = ? AND pdvid IS NULL", configs, lojaId, null);
    }

    //Nível global
    preencheConfiguracoes("lojaid IS NULL AND pdvid IS NULL", configs, null, null);

    // For example, config X present at the pdv and global levels leaves the pdv row, flagged both
    // nivelPdv and nivelGlobal; the values come from a HashMap, so their order is not fixed.
    return new ArrayList<>(configs.values());
  }

  private void preencheConfiguracoes(String where, Map<String, ConfigPdv> configs, Integer lojaId, Integer pdvId) {
    // The scope is inferred from which arguments are null. Callers must pass both ids for pdv,
    // only lojaId for store, and neither for global, matching the placeholders in where.
    boolean nivelPdv    = lojaId != null && pdvId != null,
            nivelLoja   = lojaId != null && pdvId == null,
            nivelGlobal = lojaId == null && pdvId == null;

    try (DaldanorPreparedStatement pp = daoManager.getConnection().prepareStatement(
      "SELECT * FROM configs WHERE "+where
    )) {
      if(nivelLoja) {
        pp.setInt(1, lojaId);
      }

      if(nivelPdv) {
        pp.setInt(1, lojaId);
        pp.setInt(2, pdvId);
      }

      try(DaldanorResultSet rs = pp.executeQuery()) {
        while (rs.next()) {
          ConfigPdv itemAtual = new ConfigPdv();
          doResultSetToEntity(rs, itemAtual);
          itemAtual.setNivelPdv(nivelPdv);
          itemAtual.setNivelLoja(nivelLoja);
          itemAtual.setNivelGlobal(nivelGlobal);

          // A row already in the map came from a more specific scope and is kept; the later row
          // only adds its scope flag to it.
          if(configs.containsKey(itemAtual.getConfig())) {
            ConfigPdv existingItem = configs.get(itemAtual.getConfig());
            existingItem.setNivelPdv(existingItem.isNivelPdv() || nivelPdv);
            existingItem.setNivelLoja(existingItem.isNivelLoja() || nivelLoja);
            existingItem.setNivelGlobal(existingItem.isNivelGlobal() || nivelGlobal);
          } else {
            configs.put(itemAtual.getConfig(), itemAtual);
          }
        }
      }
    } catch (Exception e) {
      // Errors are logged and swallowed, so the map keeps whatever rows were added before the
      // failure.
      DaldanorLogger.error("Erro ao buscar as configurações", e);
    }
  }
}
