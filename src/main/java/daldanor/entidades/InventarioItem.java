/*
 * Serializable record of one inventory count line: a PLU string, the counted quantity and the
 * operator id, with plain accessors and no persistence logic.
 */
package daldanor.entidades;

import java.io.Serializable;

public class InventarioItem implements Serializable {

    private static final long serialVersionUID = -5968814347673439938L;
    private String plu;
    /**
     * Primitive double, so an unset quantity reads as 0.0, while operador stays null when unset.
     */
    private double quantidade;
    private Integer operador;

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public Integer getOperador() {
        return operador;
    }

    public void setOperador(Integer operador) {
        this.operador = operador;
    }
}
