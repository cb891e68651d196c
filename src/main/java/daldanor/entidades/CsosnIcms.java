/*
 * Fixed set of CSOSN codes, each with its numeric code and display text, exposed through the
 * EnumPersistente accessors. fromCodigo finds a constant by its code.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum CsosnIcms implements EnumPersistente {
   CSOSN_ICMS_102(102, "102 - Tributada pelo Simples Nacional sem permissão de crédito"),
   CSOSN_ICMS_300(300, "300 - Imune"),
   CSOSN_ICMS_400(400, "400 - Não tributada pelo Simples Nacional"),
   CSOSN_ICMS_500(500, "500 - ICMS cobrado anteriormente por substituição tributária"),
   CSOSN_ICMS_900(900, "900 - Outros");

   private final int codigo;
   private final String descricao;

   private CsosnIcms(int codigo, String descricao) {
      this.codigo = codigo;
      this.descricao = descricao;
   }

   @Override
   public int getCodigo() {
      return codigo;
   }

   @Override
   public String getDescricao() {
      return descricao;
   }

   /**
    * Unpadded decimal text. Every listed code already has three digits, such as "102".
    */
   public String getCodigoAsString() {
      return Integer.toString(this.codigo);
   }

   /**
    * Linear scan over the constants. A code not listed, such as 101, returns null.
    */
   public static CsosnIcms fromCodigo(int codigo) {
      for (CsosnIcms item : CsosnIcms.values()) {
         if (item.getCodigo() == codigo) {
            return item;
         }
      }
      return null;
   }
}
