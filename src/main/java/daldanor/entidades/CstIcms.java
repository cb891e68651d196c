/*
 * Fixed set of ICMS CST codes, each with its numeric code and label, exposed through the
 * EnumPersistente accessors. getCodigoAsString zero-pads the code to two digits, and
 * getLetraTributacao maps each code to a one-letter tax class.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum CstIcms implements EnumPersistente {

   //@formatter:off
   CST_ICMS_00(00, "00 - Tributada integralmente"),
   CST_ICMS_20(20, "20 - Tributada com redução da base de cálculo ou redução do imposto"),
   CST_ICMS_30(30, "30 - Isenta ou não tributada com ICMS devido por substituição tributária"),
   CST_ICMS_40(40, "40 - Isenta"),
   CST_ICMS_41(41, "41 - Não tributada"),
   CST_ICMS_60(60, "60 - ICMS cobrado anteriormente por substituição tributária ou por antecipação com encerramento de tributação"),
   CST_ICMS_61(61, "61 - Tributação monofásica sobre combustíveis cobrada anteriormente"),
   CST_ICMS_90(90, "90 - Outros");
   //@formatter:on

   private final int codigo;
   private final String descricao;

   private CstIcms(int codigo, String descricao) {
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

   public String getCodigoAsString() {
      // The codes are stored as ints, so 0 would print as "0". Padding to two digits gives "00"
      // and keeps "20" as it is.
      return String.format("%02d", this.codigo);
   }

   /**
    * Both 60 and 61 give "F". Code 30 and any constant not listed below give null, so callers must
    * handle null.
    */
   public String getLetraTributacao() {
      switch (this) {
         case CST_ICMS_00:
            return "T";
         case CST_ICMS_20:
            return "R";
         case CST_ICMS_40:
            return "I";
         case CST_ICMS_41:
            return "N";
         case CST_ICMS_60:
         case CST_ICMS_61:
            return "F";
         case CST_ICMS_90:
            return "O";
         case CST_ICMS_30:
         default:
            return null;
      }
   }

   /**
    * Linear scan over the constants. Unlisted codes, such as 10, return null.
    */
   public static CstIcms fromCodigo(int codigo) {
      for (CstIcms item : CstIcms.values()) {
         if (item.getCodigo() == codigo) {
            return item;
         }
      }
      return null;
   }
}
