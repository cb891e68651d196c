/*
 * Stores the settings for a coupon-sending service: the environment address and access token, plus
 * two flags, one for showing a message after a coupon is sent and one for checking the coupon at
 * the start of a sale. The annotations give each field its label and type for metadata-driven
 * editing; the class itself applies none of these settings.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

public class ConfigServicoCupomVerde {

   @MetadataField(description = "Endereço de acesso(Ambiente)", dataType = DataType.STRING, length = 255)
   private String hostAmbiente;

   /**
    * The field keeps the spelling tokeAcesso, and its getter and setter follow it, so renaming the
    * field means renaming the accessors too.
    */
   @MetadataField(description = "Token Acesso", dataType = DataType.STRING, length = 255)
   private String tokeAcesso;

   @MetadataField(description = "Exibir mensagem depois do envio do cupom", dataType = DataType.BOOLEAN)
   private boolean retornaMsgCupom;

   @MetadataField(description = "Verificar cupom (Sempre Verde) no inicio da venda", dataType = DataType.BOOLEAN)
   private boolean cupomSempreVerde;

   public ConfigServicoCupomVerde() {
   }

   public String getHostAmbiente() {
      return hostAmbiente;
   }

   public void setHostAmbiente(String hostAmbiente) {
      this.hostAmbiente = hostAmbiente;
   }

   public String getTokeAcesso() {
      return tokeAcesso;
   }

   public void setTokeAcesso(String tokeAcesso) {
      this.tokeAcesso = tokeAcesso;
   }

   public boolean isRetornaMsgCupom() {
      return retornaMsgCupom;
   }

   public void setRetornaMsgCupom(boolean retornaMsgCupom) {
      this.retornaMsgCupom = retornaMsgCupom;
   }

   public boolean isCupomSempreVerde() {
      return cupomSempreVerde;
   }

   public void setCupomSempreVerde(boolean cupomSempreVerde) {
      this.cupomSempreVerde = cupomSempreVerde;
   }

}
