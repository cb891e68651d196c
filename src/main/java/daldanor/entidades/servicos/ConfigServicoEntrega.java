/*
 * Stores fee settings for a sale: a minimum coupon value, an exemption value, the fee type with
 * its minimum and maximum, whether a value is required, whether a fee is suggested, how many
 * copies to print and whether items are printed. Every field has a plain getter and setter. The
 * annotations describe label, type and size for metadata-driven editing, and no rule is applied
 * here.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;

public class ConfigServicoEntrega {

   @MetadataField(description = "Valor mínimo do cupom (R$)", dataType = DataType.NUMERIC, length = 8, precision = 2)
   private double valorMinimoCupom;

   /**
    * Held as an int under NUMERIC metadata of length 1, giving a single-digit copy count.
    */
   @MetadataField(description = "Número de vias impressão", dataType = DataType.NUMERIC, length = 1)
   private int numeroVias;

   @MetadataField(description = "Valor isenção (R$)", dataType = DataType.NUMERIC, length = 8, precision = 2)
   private double valorIsencao;

   /**
    * The enum named in the details tells metadata-driven code which TipoTaxa choices to offer.
    */
   @MetadataField(description = "Tipo taxa", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "TipoTaxa"))
   private TipoTaxa tipoTaxa;

   /**
    * valorMinimo and valorMaximo are stored independently; nothing in this class checks that the
    * minimum does not exceed the maximum.
    */
   @MetadataField(description = "Valor mínimo (R$)", dataType = DataType.NUMERIC, length = 8, precision = 2)
   private double valorMinimo;

   @MetadataField(description = "Valor máximo (R$)", dataType = DataType.NUMERIC, length = 8, precision = 2)
   private double valorMaximo;

   @MetadataField(description = "Obriga valor", dataType = DataType.BOOLEAN)
   private boolean obrigatorio;

   @MetadataField(description = "Sugere taxa", dataType = DataType.BOOLEAN)
   private boolean sugereTaxa;

   @MetadataField(description = "Imprime itens", dataType = DataType.BOOLEAN)
   private boolean imprimeItens;

   public ConfigServicoEntrega() {

   }

   public double getValorMinimoCupom() {
      return valorMinimoCupom;
   }

   public int getNumeroVias() {
      return numeroVias;
   }

   public double getValorIsencao() {
      return valorIsencao;
   }

   public TipoTaxa getTipoTaxa() {
      return tipoTaxa;
   }

   public double getValorMinimo() {
      return valorMinimo;
   }

   public double getValorMaximo() {
      return valorMaximo;
   }

   public boolean isObrigatorio() {
      return obrigatorio;
   }

   public boolean isSugereTaxa() {
      return sugereTaxa;
   }

   public void setValorMinimoCupom(double valorMinimoCupom) {
      this.valorMinimoCupom = valorMinimoCupom;
   }

   public void setNumeroVias(int numeroVias) {
      this.numeroVias = numeroVias;
   }

   public void setValorIsencao(double valorIsencao) {
      this.valorIsencao = valorIsencao;
   }

   public void setTipoTaxa(TipoTaxa tipoTaxa) {
      this.tipoTaxa = tipoTaxa;
   }

   public void setValorMinimo(double valorMinimo) {
      this.valorMinimo = valorMinimo;
   }

   public void setValorMaximo(double valorMaximo) {
      this.valorMaximo = valorMaximo;
   }

   public void setObrigatorio(boolean obrigatorio) {
      this.obrigatorio = obrigatorio;
   }

   public void setSugereTaxa(boolean sugereTaxa) {
      this.sugereTaxa = sugereTaxa;
   }

   public boolean isImprimeItens() {
      return imprimeItens;
   }

   public void setImprimeItens(boolean imprimeItens) {
      this.imprimeItens = imprimeItens;
   }

}
