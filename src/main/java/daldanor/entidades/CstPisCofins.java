/*
 * Fixed set of PIS/COFINS CST codes, each with its numeric code and uppercase label, exposed
 * through the EnumPersistente accessors. getCodigoAsString zero-pads the code to two digits, and
 * fromCodigo finds a constant by its code.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum CstPisCofins implements EnumPersistente {
   //@formatter:off
   CST_PIS_COFINS_01(1,   "01 - OPERAÇÃO TRIBUTÁVEL (BASE DE CÁLCULO = VALOR DA OPERAÇÃO ALÍQUOTA NORMAL (CUMULATIVO/NÃO CUMULATIVO))"),
   CST_PIS_COFINS_02(2,   "02 - OPERAÇÃO TRIBUTÁVEL (BASE DE CÁLCULO = VALOR DA OPERAÇÃO (ALÍQUOTA DIFERENCIADA))"),
   CST_PIS_COFINS_03(3,   "03 - OPERAÇÃO TRIBUTÁVEL (BASE DE CÁLCULO = QUANTIDADE VENDIDA X ALÍQUOTA POR UNIDADE DE PRODUTO)"),
   CST_PIS_COFINS_04(4,   "04 - OPERAÇÃO TRIBUTÁVEL (TRIBUTAÇÃO MONOFÁSICA (ALÍQUOTA ZERO))"),
   CST_PIS_COFINS_05(5,   "05 - OPERAÇÃO TRIBUTÁVEL POR SUBSTITUIÇÃO TRIBUTÁRIA"),
   CST_PIS_COFINS_06(6,   "06 - OPERAÇÃO TRIBUTÁVEL (ALÍQUOTA ZERO)"),
   CST_PIS_COFINS_07(7,   "07 - OPERAÇÃO ISENTA DA CONTRIBUIÇÃO"),
   CST_PIS_COFINS_08(8,   "08 - OPERAÇÃO SEM INCIDÊNCIA DA CONTRIBUIÇÃO"),
   CST_PIS_COFINS_09(9,   "09 - OPERAÇÃO COM SUSPENSÃO DA CONTRIBUIÇÃO"),
   CST_PIS_COFINS_49(49,  "49 - OUTRAS OPERAÇÕES DE SAÍDA"),
   CST_PIS_COFINS_99(99,  "99 - OUTRAS OPERAÇÕES");
   //@formatter:on

   private int codigo;
   private final String descricao;

   private CstPisCofins(int codigo, String descricao) {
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
      // The codes are stored without padding, such as 1. Formatting with %02d gives "01", while 49
      // stays "49".
      return String.format("%02d", this.codigo);
   }

   /**
    * Returns the first constant whose code matches, or null for a code not listed, such as 10.
    * This is the reverse of getCodigo.
    */
   public static CstPisCofins fromCodigo(int codigo) {
      for (CstPisCofins item : CstPisCofins.values()) {
         if (item.getCodigo() == codigo) {
            return item;
         }
      }
      return null;
   }
}
