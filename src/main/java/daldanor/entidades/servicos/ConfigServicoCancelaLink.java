/*
 * Holds the connection and value settings for a service: host name, port, a version number and ten
 * monetary values, one per convênio slot. Each field's MetadataField annotation supplies its
 * label, data type and size, which metadata-driven code can use to show and edit it; the class
 * itself only stores and returns the values. Unset numbers read as 0 and an unset host as null,
 * since the fields start at Java defaults.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;

public class ConfigServicoCancelaLink {

   /**
    * Together with porta, names the endpoint to reach; nothing here checks the host format or the
    * port range.
    */
   @MetadataField(description = "HostName", dataType = DataType.STRING, length = 255)
   private String hostName;

   @MetadataField(description = "Porta", dataType = DataType.INTEGER, length = 10)
   private int porta;

   /**
    * Only the label and a width of 2 constrain this value; the setter stores whatever int it
    * receives.
    */
   @MetadataField(description = "Versão (10 ou 11)", dataType = DataType.INTEGER, length = 2)
   private int versao;

   /**
    * faixa1 through faixa10 map in order to convênios 1 to 10; each is NUMERIC with length 15 and
    * precision 2 in its metadata, so a value such as 150.00 fits.
    */
   @MetadataField(description = "Valor para convênio 1", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa1;

   @MetadataField(description = "Valor para convênio 2", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa2;

   @MetadataField(description = "Valor para convênio 3", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa3;

   @MetadataField(description = "Valor para convênio 4", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa4;

   @MetadataField(description = "Valor para convênio 5", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa5;

   @MetadataField(description = "Valor para convênio 6", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa6;

   @MetadataField(description = "Valor para convênio 7", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa7;

   @MetadataField(description = "Valor para convênio 8", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa8;

   @MetadataField(description = "Valor para convênio 9", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa9;

   /**
    * Last of the ten slots; adding an eleventh means a new annotated field plus its getter and
    * setter, since no array or loop covers them.
    */
   @MetadataField(description = "Valor para convênio 10", dataType = DataType.NUMERIC, length = 15, precision = 2)
   private double faixa10;

   public ConfigServicoCancelaLink() {

   }

   public String getHostName() {
      return hostName;
   }

   public void setHostName(String hostName) {
      this.hostName = hostName;
   }

   public int getPorta() {
      return porta;
   }

   public void setPorta(int porta) {
      this.porta = porta;
   }

   public int getVersao() {
      return versao;
   }

   public void setVersao(int versao) {
      this.versao = versao;
   }

   public double getFaixa1() {
      return faixa1;
   }

   public void setFaixa1(double faixa1) {
      this.faixa1 = faixa1;
   }

   public double getFaixa2() {
      return faixa2;
   }

   public void setFaixa2(double faixa2) {
      this.faixa2 = faixa2;
   }

   public double getFaixa3() {
      return faixa3;
   }

   public void setFaixa3(double faixa3) {
      this.faixa3 = faixa3;
   }

   public double getFaixa4() {
      return faixa4;
   }

   public void setFaixa4(double faixa4) {
      this.faixa4 = faixa4;
   }

   public double getFaixa5() {
      return faixa5;
   }

   public void setFaixa5(double faixa5) {
      this.faixa5 = faixa5;
   }

   public double getFaixa6() {
      return faixa6;
   }

   public void setFaixa6(double faixa6) {
      this.faixa6 = faixa6;
   }

   public double getFaixa7() {
      return faixa7;
   }

   public void setFaixa7(double faixa7) {
      this.faixa7 = faixa7;
   }

   public double getFaixa8() {
      return faixa8;
   }

   public void setFaixa8(double faixa8) {
      this.faixa8 = faixa8;
   }

   public double getFaixa9() {
      return faixa9;
   }

   public void setFaixa9(double faixa9) {
      this.faixa9 = faixa9;
   }

   public double getFaixa10() {
      return faixa10;
   }

   public void setFaixa10(double faixa10) {
      this.faixa10 = faixa10;
   }

}
