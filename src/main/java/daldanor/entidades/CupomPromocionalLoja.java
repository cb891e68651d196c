/*
 * Persistent link between a promotional coupon (by int id) and a store (by Integer id). The store
 * object is loaded lazily through LojaDao and cached in a transient field that is kept in step
 * with lojaId.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

import java.util.Objects;

public class CupomPromocionalLoja extends Entity<Integer> {

      private static final long serialVersionUID = -1482817142500257787L;
      
      private int cupomPromocionalId;
      private Integer lojaId;
      private transient Loja loja;

      public int getCupomPromocionalId() {
            return cupomPromocionalId;
      }
      public void setCupomPromocionalId(int promocaoId) {
            this.cupomPromocionalId = promocaoId;
      }
      public Loja getLoja() {
            // Reloads when nothing is cached or lojaId was changed directly. The loaded store is
            // cached as returned, with its logotipo left untouched.
            if (loja == null || !Objects.equals(this.lojaId, loja.getId())) {
                  loja = Dao.getDao(LojaDao.class).find(lojaId);
            }
            return loja;
      }
      /**
       * A null store clears lojaId. Otherwise lojaId is copied from the store, so getLoja will not
       * reload it.
       */
      public void setLoja(Loja loja) {
            if (loja != null) {
                  this.lojaId = loja.getId();
            } else {
                  this.lojaId = null;
            }
            this.loja = loja;
      }
      public Integer getLojaId() {
            return lojaId;
      }
      public void setLojaId(Integer lojaId) {
            this.lojaId = lojaId;
      }

}
