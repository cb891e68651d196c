/*
 * Holds settings for S@T and NFC-e/NF-e services: whether each is used and served, the port of
 * each service, the certificate file and its password, the schema directory, and the state,
 * environment and service type used when issuing notes. Fields are exposed through getters only. A
 * port left at 0 is replaced by the defaultValue of its MetadataField annotation, read through
 * AbstractConfigServico.getDefaultByField.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.common.tuples.Tuple3;
import daldanor.entidades.Uf;

import java.util.Arrays;
import java.util.List;

public class ConfigServicoDaldanorIntegrador extends AbstractConfigServico {

   /**
    * Each triple pairs one of this class's file fields, schemas or certificado, with the tag "NF"
    * and an optional media type; only the certificate names one, the PKCS#12 type that goes with
    * its .pfx prefix.
    */
   private List<Tuple3<String, String, String>> patchFiles = Arrays.asList(new Tuple3<>("schemas", "NF", null),
         new Tuple3<>("certificado", "NF", "application/x-pkcs12"));

   @MetadataField(description = "Utiliza S@T", dataType = DataType.BOOLEAN)
   private boolean utilizaSat;

   @MetadataField(description = "Serviço S@t", dataType = DataType.BOOLEAN)
   private boolean servicoSat;

   @MetadataField(description = "Porta Serviço S@t", defaultValue = "9156", dataType = DataType.INTEGER, length = 4)
   private int portaSat;

   @MetadataField(description = "Utiliza NFC-e/NF-e", dataType = DataType.BOOLEAN)
   private boolean utilizaNfceNFe;

   @MetadataField(description = "Serviço NFCe", dataType = DataType.BOOLEAN)
   private boolean servicoNfce;

   @MetadataField(description = "Porta Serviço NFCe", defaultValue = "9157", dataType = DataType.INTEGER, length = 4)
   private int portaNfce;

   @MetadataField(description = "Certificado", dataType = DataType.FILE, details = @MetadataFieldDetails(filesPrefix = ".pfx"))
   private String certificado;

   /**
    * The password flag in the details marks this value as a password in its metadata.
    */
   @MetadataField(description = "Senha certificado", dataType = DataType.STRING, length = 20, details = @MetadataFieldDetails(password = true))
   private String senhaCertificado;

   @MetadataField(description = "Schemas para emissão NFCe", dataType = DataType.FILE, details = @MetadataFieldDetails(isDirectory = true))
   private String schemas;

   @MetadataField(description = "Estado para emissão NFCe", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "Uf"))
   private Uf estadoNF;

   @MetadataField(description = "Ambiente para emissão NFCe", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "ConfigServicoDaldanorIntegradorAmbienteNF"))
   private ConfigServicoDaldanorIntegradorAmbienteNF ambienteNF;

   @MetadataField(description = "Tipo de serviço emissão NF", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "ConfigServicoDaldanorIntegradorTipoServicoNF"))
   private ConfigServicoDaldanorIntegradorTipoServicoNF tipoServicoNF;

   public boolean isUtilizaSat() {
      return utilizaSat;
   }

   public boolean isServicoSat() {
      return servicoSat;
   }

   public int getPortaSat() {
      // 0 stands for unset: a stored 0 reads back as 9156 from the annotation, while a stored 9200
      // is returned as is, so port 0 itself can never be configured.
      if (portaSat == 0) {
         return Integer.parseInt(getDefaultByField("portaSat"));
      }

      return portaSat;
   }

   public boolean isUtilizaNfceNFe() {
      return utilizaNfceNFe;
   }

   public boolean isServicoNfce() {
      return servicoNfce;
   }

   public int getPortaNfce() {

      if (portaNfce == 0) {
         // Same rule as getPortaSat, with 9157 as the annotated default.
         return Integer.parseInt(getDefaultByField("portaNfce"));
      }

      return portaNfce;
   }

   public String getCertificado() {
      return certificado;
   }

   public String getSenhaCertificado() {
      return senhaCertificado;
   }

   public String getSchemas() {
      return schemas;
   }

   public Uf getEstadoNF() {
      return estadoNF;
   }

   public ConfigServicoDaldanorIntegradorAmbienteNF getAmbienteNF() {
      return ambienteNF;
   }

   public ConfigServicoDaldanorIntegradorTipoServicoNF getTipoServicoNF() {
      return tipoServicoNF;
   }

}
