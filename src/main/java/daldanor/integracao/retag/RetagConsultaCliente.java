/*
 * Carries one customer or check query. consultaCliente copies each field, in declaration order,
 * into a fixed-width slot of a 194-character request. The slot widths noted below are set by that
 * method; nothing here limits a value to its slot.
 */
package daldanor.integracao.retag;

import java.util.Date;

public class RetagConsultaCliente extends RetagConsulta {
    private static final long serialVersionUID = 1L;
    
    /**
     * One digit at position 12.
     */
    private int tipoCodigo;
    /**
     * Nineteen digits at position 13.
     */
    private long codCliente;
    /**
     * Six digits at position 39.
     */
    private int nroCupom;
    /**
     * Three digits at position 45.
     */
    private int codFinalizadora;
    /**
     * Written as ddMMyyyy, 8 characters at position 48.
     */
    private Date dataVencimento;
    private int diasVencimento;
    /**
     * Passed to setMoney into a 12-character slot at position 60.
     */
    private double valorCheque;
    private int codBanco;
    private int nroAgencia;
    /**
     * Sixteen digits at 81; the check number and the CPF take the next 16 and 15 characters.
     */
    private long nroConta;
    private long nroCheque;
    private long nroCPFCheque;
    /**
     * Nine digits at position 128.
     */
    private int idCaixa;
    /**
     * Sixteen characters at position 137, wider than any int needs.
     */
    private int idFiscal;
    /**
     * Five digits at position 184, the only nonzero field among positions 153 to 193.
     */
    private int codFuncao;
    
    public int getTipoCodigo() {
        return tipoCodigo;
    }
    public void setTipoCodigo(int tipoCodigo) {
        this.tipoCodigo = tipoCodigo;
    }
    public long getCodCliente() {
        return codCliente;
    }
    public void setCodCliente(long codCliente) {
        this.codCliente = codCliente;
    }
    public int getNroCupom() {
        return nroCupom;
    }
    public void setNroCupom(int nroCupom) {
        this.nroCupom = nroCupom;
    }
    public int getCodFinalizadora() {
        return codFinalizadora;
    }
    public void setCodFinalizadora(int codFinalizadora) {
        this.codFinalizadora = codFinalizadora;
    }
    public Date getDataVencimento() {
        return dataVencimento;
    }
    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }
    public int getDiasVencimento() {
        return diasVencimento;
    }
    public void setDiasVencimento(int diasVencimento) {
        this.diasVencimento = diasVencimento;
    }
    public double getValorCheque() {
        return valorCheque;
    }
    public void setValorCheque(double valorCheque) {
        this.valorCheque = valorCheque;
    }
    public int getCodBanco() {
        return codBanco;
    }
    public void setCodBanco(int codBanco) {
        this.codBanco = codBanco;
    }
    public int getNroAgencia() {
        return nroAgencia;
    }
    public void setNroAgencia(int nroAgencia) {
        this.nroAgencia = nroAgencia;
    }
    public long getNroConta() {
        return nroConta;
    }
    public void setNroConta(long nroConta) {
        this.nroConta = nroConta;
    }
    public long getNroCheque() {
        return nroCheque;
    }
    public void setNroCheque(long nroCheque) {
        this.nroCheque = nroCheque;
    }
    public long getNroCPFCheque() {
        return nroCPFCheque;
    }
    public void setNroCPFCheque(long nroCPFCheque) {
        this.nroCPFCheque = nroCPFCheque;
    }
    public int getIdCaixa() {
        return idCaixa;
    }
    public void setIdCaixa(int idCaixa) {
        this.idCaixa = idCaixa;
    }
    public int getIdFiscal() {
        return idFiscal;
    }
    public void setIdFiscal(int idFiscal) {
        this.idFiscal = idFiscal;
    }
    public int getCodFuncao() {
        return codFuncao;
    }
    public void setCodFuncao(int codFuncao) {
        this.codFuncao = codFuncao;
    }

    
}
