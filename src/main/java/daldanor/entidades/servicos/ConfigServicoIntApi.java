/*
 * Stores an integration API token and a flag for exporting coupon XML, both described by
 * MetadataField annotations.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldButton;

public class ConfigServicoIntApi {

   /**
    * The annotation adds a "Gerar" button with a sync-alt icon next to the field; producing the
    * token is left to whatever handles that button, as this class only stores it.
    */
   @MetadataField(description = "Token para conexão", dataType = DataType.STRING, length = 255, buttons = @MetadataFieldButton(description = "Gerar", icon = "sync-alt"))
   private String token;

   @MetadataField(description = "Exporta XML dos cupons", dataType = DataType.BOOLEAN)
   private boolean exportaXMLCupom;

   public String getToken() {
      return token;
   }

   public void setToken(String token) {
      this.token = token;
   }

   public boolean isExportaXMLCupom() {
      return exportaXMLCupom;
   }

   public void setExportaXMLCupom(boolean exportaXMLCupom) {
      this.exportaXMLCupom = exportaXMLCupom;
   }

}
