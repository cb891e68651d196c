/*
 * Persistent record with a numeric code, a finalizadora value id, a CPF/CNPJ string, an amount, a
 * creation timestamp, an expiration date and the id of the sale that used it. It is pure data with
 * no logic beyond getters and setters.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

public class ContraVale extends Entity<Integer> {

   private static final long serialVersionUID = 8784421827114937596L;
      private long codigo;
    private long finalizadoraValorId;
    private String cpfCnpj;
    private double valor;
    /**
     * The Date getters and setters pass the same mutable instance through. A caller that changes
     * the returned Date therefore changes this entity's state too.
     */
    private Date dataHoraCriacao;
    private Date dataExpiracao;
    /**
     * A Long wrapper, so unlike the primitive long fields it can hold null. Its default is null
     * rather than 0.
     */
    private Long vendaIdUtilizacao;
      
      public long getCodigo() {
          return codigo;
      }
      public void setCodigo(long codigo) {
          this.codigo = codigo;
      }
      public long getFinalizadoraValorId() {
          return finalizadoraValorId;
      }
      public void setFinalizadoraValorId(long finalizadoraValorId) {
          this.finalizadoraValorId = finalizadoraValorId;
      }
      public String getCpfCnpj() {
          return cpfCnpj;
      }
      public void setCpfCnpj(String cpfCnpj) {
          this.cpfCnpj = cpfCnpj;
      }
      public double getValor() {
          return valor;
      }
      public void setValor(double valor) {
          this.valor = valor;
      }
      public Date getDataHoraCriacao() {
          return dataHoraCriacao;
      }
      public void setDataHoraCriacao(Date dataHoraCriacao) {
          this.dataHoraCriacao = dataHoraCriacao;
      }
      public Date getDataExpiracao() {
          return dataExpiracao;
      }
      public void setDataExpiracao(Date dataExpiracao) {
          this.dataExpiracao = dataExpiracao;
      }
      public Long getVendaIdUtilizacao() {
          return vendaIdUtilizacao;
      }
      public void setVendaIdUtilizacao(Long vendaIdUtilizacao) {
          this.vendaIdUtilizacao = vendaIdUtilizacao;
      }
}
