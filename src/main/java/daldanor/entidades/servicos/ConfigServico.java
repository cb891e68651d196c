/*
 * Persists one service configuration for a store: its type, active flag, ordering, the settings as
 * JSON text and, for plugins, the name of the settings class. getConfigs turns the JSON into a
 * typed object, through the class tied to tipoServico or, for PLUGIN, through Class.forName on
 * classeConfig. The store and the enabled PDVs are loaded lazily through their DAOs on first
 * access. The setters for lojaId and jsonConfigs clear the matching cached value so the next read
 * reflects the change.
 */
package daldanor.entidades.servicos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.serializer.DaldanorGson;
import daldanor.daos.ConfigServicoPdvDao;
import daldanor.daos.LojaDao;
import daldanor.entidades.Loja;

import java.util.List;

@SuppressWarnings("unchecked")
public class ConfigServico extends Entity<Integer> {

   private static final long serialVersionUID = 1L;

   private TipoServico tipoServico;
   private boolean ativo;
   private Integer lojaId;
   /**
    * transient keeps the lazily loaded store out of Java serialization; getLoja refills it from
    * lojaId.
    */
   private transient Loja loja;
   private String jsonConfigs;
   private int ordenacao;
   private String classeConfig;
   private List<ConfigServicoPdv> pdvsAtivos;
   private Object configs;

   public TipoServico getTipoServico() {
      return tipoServico;
   }

   public void setTipoServico(TipoServico tipoServico) {
      this.tipoServico = tipoServico;
   }

   public boolean isAtivo() {
      return ativo;
   }

   public void setAtivo(boolean ativo) {
      this.ativo = ativo;
   }

   public Integer getLojaId() {
      return lojaId;
   }

   public void setLojaId(Integer lojaId) {
      this.lojaId = lojaId;
      loja = null;
   }

   public Loja getLoja() {
      if (loja == null && lojaId != null) {
         loja = Dao.getDao(LojaDao.class).find(lojaId);
      }
      return loja;
   }

   public void setLoja(Loja loja) {
      this.loja = loja;
   }

   public String getJsonConfigs() {
      return jsonConfigs;
   }

   public void setJsonConfigs(String jsonConfigs) {
      this.jsonConfigs = jsonConfigs;
      configs = null;
   }

   /**
    * The JSON is parsed again on every call while jsonConfigs is set; only when it is null is the
    * last cached object returned, and that is null right after setJsonConfigs(null).
    */
   public <T> T getConfigs() {
      if (jsonConfigs != null) {

         if (getTipoServico() != TipoServico.PLUGIN) {
            configs = (T) DaldanorGson.getGson().fromJson(jsonConfigs, tipoServico.getClasse());
         } else {
            configs = (T) getConfigsPluginAutomaticClass();
         }
      }

      return (T) configs;
   }

   public <T> T getConfigsPlugin(Class<T> clazz) {
      if (jsonConfigs != null) {
         configs = DaldanorGson.getGson().fromJson(jsonConfigs, clazz);
      }
      return (T) configs;
   }

   @SuppressWarnings("static-access")
   public <T> T getConfigsPluginAutomaticClass() {
      if (classeConfig == null) {
         throw new ApplicationException("Não informada classe na configuração de serviço");
      }

      Class<?> config = null;

      try {
         // forName is static, so calling it through the null variable works; an unknown class name
         // is logged and rethrown as ApplicationException.
         config = config.forName(classeConfig);
      } catch (Exception e) {
         DaldanorLogger.error(e);
         throw new ApplicationException("Classe de configuração de serviço não encontrada: " + classeConfig);
      }

      return (T) getConfigsPlugin(config);
   }

   public int getOrdenacao() {
      return ordenacao;
   }

   public void setOrdenacao(int ordenacao) {
      this.ordenacao = ordenacao;
   }

   public String getClasseConfig() {
      return classeConfig;
   }

   public void setClasseConfig(String classeConfig) {
      this.classeConfig = classeConfig;
   }

   public List<ConfigServicoPdv> getPdvsAtivos() {
      if (pdvsAtivos == null) {
         // The filter puts the entity id straight into the condition text; the first result is
         // cached, and later changes to the PDV rows are not picked up.
         pdvsAtivos = Dao.getDao(ConfigServicoPdvDao.class).list("configServicoId = " + id);
      }
      return pdvsAtivos;
   }

}
