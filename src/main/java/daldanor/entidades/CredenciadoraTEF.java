/*
 * Persistent record with a description, a CNPJ and a SAT code, owning a list of
 * CredenciadoraTEFItem rows. The item list is either created empty by newCredenciadora or loaded
 * lazily from the database by this entity's id on first access.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.CredenciadoraTEFItemDao;

import java.util.ArrayList;
import java.util.List;

public class CredenciadoraTEF extends Entity<Integer> {

   private static final long serialVersionUID = -1630472914813158163L;

   private String descricao;

   private String cnpj;

   private String codigoSat;

   private List<CredenciadoraTEFItem> itens;

   /**
    * Factory for a new instance. Starting with an empty list means getItens returns that list and
    * never queries the database for an unsaved record.
    */
   public static CredenciadoraTEF newCredenciadora() {
      CredenciadoraTEF c = new CredenciadoraTEF();
      c.itens = new ArrayList<>();
      return c;
   }

   public void setDescricao(final String descricao) {
      this.descricao = descricao;
   }

   public String getDescricao() {
      return descricao;
   }

   public void setCnpj(final String cnpj) {
      this.cnpj = cnpj;
   }

   public String getCnpj() {
      return cnpj;
   }

   public void setCodigoSat(final String codigoSat) {
      this.codigoSat = codigoSat;
   }

   public String getCodigoSat() {
      return codigoSat;
   }

   public List<CredenciadoraTEFItem> getItens() {
      if (itens == null) {
         // The filter is built by string concatenation of id. The result is cached, so later calls
         // do not see rows added elsewhere.
         itens = Dao.getDao(CredenciadoraTEFItemDao.class).list("credenciadoratefid = " + id);
      }
      return itens;
   }

   /**
    * Passing null makes the next getItens reload the list from the database.
    */
   public void setItens(final List<CredenciadoraTEFItem> itens) {
      this.itens = itens;
   }

}
