/*
 * Holds one named setting and its text value, optionally tied to a store (lojaId) and a point of
 * sale (pdvId), with three flags for the level it applies at. The related Loja and Pdv objects are
 * loaded lazily through their DAOs and cached in transient fields. Each object setter rewrites the
 * matching id, so the cached object and its id stay in step. getConfigEnum resolves the setting
 * name into a Configs constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.PdvDao;

import java.util.Objects;

public class ConfigPdv extends Entity<Integer> {

   private static final long serialVersionUID = -971423776394469949L;

   private Integer lojaId;
   /**
    * Transient, so it is not serialized. After deserialization only lojaId survives, and getLoja
    * reloads the store from it.
    */
   private transient Loja loja;

   private Integer pdvId;
   private transient Pdv pdv;

   private String config;
   private String valor;

   private boolean nivelGlobal;
   private boolean nivelLoja;
   private boolean nivelPdv;

   public void setLojaId(final Integer lojaId) {
      this.lojaId = lojaId;
   }

   public Integer getLojaId() {
      return lojaId;
   }

   public Loja getLoja() {
      // Reloads when nothing is cached or the id was changed through setLojaId. For example, with
      // lojaId 3 and a cached store whose id is 5, store 3 is fetched.
      if (loja == null || !Objects.equals(this.lojaId, loja.getId())) {
         Loja loja = Dao.getDao(LojaDao.class).find(lojaId);
         // The logotipo is nulled on the freshly loaded store before caching. A store passed in
         // through setLoja keeps its own logotipo.
         loja.setLogotipo(null);
         this.setLoja(loja);
      }
      return loja;
   }

   /**
    * A null store clears lojaId. Otherwise the id is copied from the store, so the next getLoja
    * matches it and does not reload.
    */
   public void setLoja(final Loja loja) {
      if (loja != null) {
         this.lojaId = loja.getId();
      }
      else {
         this.lojaId = null;
      }
      this.loja = loja;
   }

   public void setPdvId(final Integer pdvId) {
      this.pdvId = pdvId;
   }

   public Integer getPdvId() {
      return pdvId;
   }

   public Pdv getPdv() {
      // Works the same way as getLoja: it reloads when nothing is cached or pdvId no longer
      // matches the cached pdv's id.
      if (this.pdv == null || !Objects.equals(this.pdvId, pdv.getId())) {
         Pdv pdv = Dao.getDao(PdvDao.class).find(pdvId);
         // Clears the logotipo on the point of sale's store, not on the point of sale itself.
         pdv.getLoja().setLogotipo(null);
         this.setPdv(pdv);
      }
      return pdv;
   }

   public void setPdv(final Pdv pdv) {
      if (pdv != null) {
         this.pdvId = pdv.getId();
      }
      else {
         this.pdvId = null;
      }
      this.pdv = pdv;
   }

   public String getConfig() {
      return config;
   }

   public void setConfig(final String config) {
      this.config = config;
   }

   public String getValor() {
      return valor;
   }

   public void setValor(final String valor) {
      this.valor = valor;
   }

   public boolean isNivelGlobal() {
      return nivelGlobal;
   }

   public void setNivelGlobal(final boolean nivelGlobal) {
      this.nivelGlobal = nivelGlobal;
   }

   public boolean isNivelLoja() {
      return nivelLoja;
   }

   public void setNivelLoja(final boolean nivelLoja) {
      this.nivelLoja = nivelLoja;
   }

   public boolean isNivelPdv() {
      return nivelPdv;
   }

   public void setNivelPdv(final boolean nivelPdv) {
      this.nivelPdv = nivelPdv;
   }

   /**
    * valueOf needs an exact constant name. Any other text throws IllegalArgumentException, and a
    * null config throws NullPointerException.
    */
   public Configs getConfigEnum() {
      return Configs.valueOf(this.config);
   }
}
