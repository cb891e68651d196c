/*
 * Persistent entry linking a CredenciadoraTEF (by int id, with a lazily loaded transient object)
 * to a finalizadora type, a network code and a brand code. Each int code is kept alongside an enum
 * form derived from it in setRede and setBandeira.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.CredenciadoraTEFDao;
import daldanor.entidades.SoftwareExpress.Bandeira;
import daldanor.entidades.SoftwareExpress.Rede;

public class CredenciadoraTEFItem extends Entity<Integer> {

   private static final long serialVersionUID = -6323956646049227138L;

   /**
    * 0 means no credenciadora is set. setCredenciadoraTEF stores 0 for a null object or an object
    * without an id.
    */
   private int credenciadoraTEFId;

   private transient CredenciadoraTEF credenciadoraTEF;

   private FinalizadoraTipo tipoTEF;

   private int rede;

   private int bandeira;

   private Rede tipoRede;
   private Bandeira tipoBandeira;

   public void setCredenciadoraTEFId(final int credenciadoraTEFId) {
      this.credenciadoraTEFId = credenciadoraTEFId;
   }

   public void setCredenciadoraTEF(final CredenciadoraTEF credenciadoraTEF) {
      if (credenciadoraTEF != null && credenciadoraTEF.getId() != null) {
         this.credenciadoraTEFId = credenciadoraTEF.getId();
      }
      else {
         this.credenciadoraTEFId = 0;
      }
      this.credenciadoraTEF = credenciadoraTEF;
   }

   public CredenciadoraTEF getCredenciadoraTEF() {
      // A null id on the cached object counts as 0. If that differs from credenciadoraTEFId, the
      // record is refetched: for example, a stored id of 7 with a cached object of id 4 loads 7.
      // The result goes through setCredenciadoraTEF, so a null from find resets the id to 0.
      if (credenciadoraTEF == null || (credenciadoraTEF.getId() == null ? 0 : credenciadoraTEF.getId()) != credenciadoraTEFId) {
         this.setCredenciadoraTEF(Dao.getDao(CredenciadoraTEFDao.class).find(credenciadoraTEFId));
      }
      return credenciadoraTEF;
   }

   public void setTipoTEF(final FinalizadoraTipo tipoTEF) {
      this.tipoTEF = tipoTEF;
   }

   public FinalizadoraTipo getTipoTEF() {
      return tipoTEF;
   }

   /**
    * Only replaces the enum. The int rede is left as it was, so the two can disagree after this
    * call.
    */
   public void setTipoRede(final Rede tipoRede) {
      this.tipoRede = tipoRede;
   }

   public Rede getTipoRede() {
      return tipoRede;
   }

   public void setTipoBandeira(final Bandeira tipoBandeira) {
      this.tipoBandeira = tipoBandeira;
   }

   public Bandeira getTipoBandeira() {
      return tipoBandeira;
   }

   /**
    * Keeps the raw code and derives the enum from it. A code with no matching Rede constant still
    * keeps its int value but maps to OUTRA, so tipoRede is never null after this call.
    */
   public void setRede(final int rede) {
      this.rede = rede;
      this.tipoRede = Rede.fromCodigo(rede);
      if (tipoRede == null) {
         tipoRede = Rede.OUTRA;
      }
   }

   public int getRede() {
      return this.rede;
   }

   /**
    * Same pattern as setRede: an unmatched brand code keeps its int value and maps to
    * Bandeira.OUTRO.
    */
   public void setBandeira(final int bandeira) {
      this.bandeira = bandeira;
      this.tipoBandeira = Bandeira.fromCodigo(bandeira);
      if (tipoBandeira == null) {
         tipoBandeira = Bandeira.OUTRO;
      }
   }

   public int getBandeira() {
      return bandeira;
   }

}
