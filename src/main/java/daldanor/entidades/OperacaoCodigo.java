/*
 * Pairs an Operacao with an int code, with plain accessors and no lookup or validation.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class OperacaoCodigo extends Entity<Integer> {

    private static final long serialVersionUID = -6190926475942795101L;

    /**
     * Held as a direct, non-transient reference, with no separate id field and no lazy loading
     * through a DAO.
     */
    private Operacao operacao;
    private int codigo;

    public void setOperacao(Operacao operacao) {
        this.operacao = operacao;
    }

    public Operacao getOperacao() {
        return operacao;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
