/*
 * Carries one sale's header data (sale date and timestamp, situation, net and gross totals, item
 * and cancelled-item counts, operator and PDV identifiers) plus its item list, as an Entity keyed
 * by Integer. The one derived value is the store field. setLojaId takes a numeric store id, and
 * getLojaCodigo looks that store up through LojaDao and turns it into a "sigla - pdvCodigo" label,
 * which then replaces the id in the same field. Because the label embeds pdvCodigo, setPdvCodigo
 * must run before setLojaId for the label to carry the right PDV number.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

import java.util.Date;
import java.util.List;

public class VendaView extends Entity<Integer> {

   private static final long serialVersionUID = 2955085241108398983L;
   private Integer coo;
   private Integer cooCancelado;
   private boolean processada;
   private Date dataVenda;
   private Date dataHora;
   private VendaSituacao situacao;
   private double valorLiquido;
   private double valorBruto;
   private int qtdeItens;
   private int qtdeItensCancelados;
   private int operadorId;
   private int operadorCodigo;
   private String operadorNome;
   private int pdvId;
   private int pdvCodigo;
   private int nnf;
   private List<VendaItem> itens;

   /**
    * Holds either a numeric store id as text or, once setLojaId has run, the display label;
    * getLojaCodigo tells the two apart by the " - " separator.
    */
   private String lojaId;

   public VendaView() {
   }

   public String getLojaId() {
      return lojaId;
   }

   public void setLojaId(String lojaId) {
      // The raw id has to be stored first because getLojaCodigo parses this field to find the
      // store; a null or non-numeric id makes Integer.parseInt throw NumberFormatException out of
      // this setter.
      this.lojaId = lojaId;
      // the stored id is replaced by the display code "sigla - pdv"
      this.lojaId = getLojaCodigo();
   }

   public Integer getCoo() {
      return coo;
   }

   public void setCoo(Integer coo) {
      this.coo = coo;
   }

   public Integer getCooCancelado() {
      return cooCancelado;
   }

   public void setCooCancelado(Integer cooCancelado) {
      this.cooCancelado = cooCancelado;
   }

   public boolean isProcessada() {
      return processada;
   }

   public void setProcessada(boolean processada) {
      this.processada = processada;
   }

   public Date getDataVenda() {
      return dataVenda;
   }

   public void setDataVenda(Date dataVenda) {
      this.dataVenda = dataVenda;
   }

   public Date getDataHora() {
      return dataHora;
   }

   public void setDataHora(Date dataHora) {
      this.dataHora = dataHora;
   }

   public VendaSituacao getSituacao() {
      return situacao;
   }

   public void setSituacao(VendaSituacao situacao) {
      this.situacao = situacao;
   }

   public double getValorLiquido() {
      return valorLiquido;
   }

   public void setValorLiquido(double valorLiquido) {
      this.valorLiquido = valorLiquido;
   }

   public double getValorBruto() {
      return valorBruto;
   }

   public void setValorBruto(double valorBruto) {
      this.valorBruto = valorBruto;
   }

   public int getQtdeItens() {
      return qtdeItens;
   }

   public void setQtdeItens(int qtdeItens) {
      this.qtdeItens = qtdeItens;
   }

   public int getQtdeItensCancelados() {
      return qtdeItensCancelados;
   }

   public void setQtdeItensCancelados(int qtdeItensCancelados) {
      this.qtdeItensCancelados = qtdeItensCancelados;
   }

   public int getOperadorId() {
      return operadorId;
   }

   public void setOperadorId(int operadorId) {
      this.operadorId = operadorId;
   }

   public int getOperadorCodigo() {
      return operadorCodigo;
   }

   public void setOperadorCodigo(int operadorCodigo) {
      this.operadorCodigo = operadorCodigo;
   }

   public String getOperadorNome() {
      return operadorNome;
   }

   public void setOperadorNome(String operadorNome) {
      this.operadorNome = operadorNome;
   }

   public int getPdvId() {
      return pdvId;
   }

   public void setPdvId(int pdvId) {
      this.pdvId = pdvId;
   }

   public int getPdvCodigo() {
      return pdvCodigo;
   }

   public void setPdvCodigo(int pdvCodigo) {
      this.pdvCodigo = pdvCodigo;
   }

   public int getNnf() {
      return nnf;
   }

   public void setNnf(int nnf) {
      this.nnf = nnf;
   }

   public List<VendaItem> getItens() {
      return itens;
   }

   public void setItens(List<VendaItem> itens) {
      this.itens = itens;
   }

   /**
    * Example: with lojaId "12", a store whose sigla is "CTR" and pdvCodigo 3, the result is "CTR -
    * 3"; if that store has no sigla and its codigo is 5, the result is "Loja5 - 3". Each call on
    * an unconverted id queries LojaDao again, since nothing is cached.
    */
   public String getLojaCodigo() {

      String sigla = null;
      // Once setLojaId has stored the display code, it is returned as is.
      if (lojaId != null && lojaId.contains(" - ")) {
         return lojaId;
      }
      // Otherwise lojaId must parse as an integer and must match an existing Loja.
      Loja loja = Dao.getDao(LojaDao.class).find(Integer.parseInt(lojaId));

      if (loja.getSigla() != null) {
         sigla = loja.getSigla();
      } else {
         sigla = "Loja" + loja.getCodigo();
      }

      return String.valueOf(sigla + " - " + pdvCodigo);
   }

}
