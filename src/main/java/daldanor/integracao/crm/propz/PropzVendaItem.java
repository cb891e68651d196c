/*
 * Holds one ticket line: the item id, EAN, unit price, unit size, quantity and discount-block
 * flag, with each field mapped to its JSON key. PropzVendaConsulta uses it as is, and
 * PropzVendaItemEnvio extends it with per-item discounts.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzVendaItem {
    @SerializedName(value = "itemId")
    private int id;
    @SerializedName(value = "ean")
    private String ean;
    /**
     * Price and quantity are primitive doubles, so an unset value is sent as 0.0, and quantity can
     * hold fractions such as 1.5.
     */
    @SerializedName(value = "unitPrice")
    private double valorUnitario;
    @SerializedName(value = "unitSize")
    private String unidade;
    @SerializedName(value = "quantity")
    private double qtde;
    /**
     * This is a primitive int, unlike the ticket's Integer of the same key, so an item that never
     * had it set still carries 0.
     */
    @SerializedName(value = "blockUpdate")
    private int bloquearDesconto;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getEan() {
        return this.ean;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public double getValorUnitario() {
        return this.valorUnitario;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getUnidade() {
        return this.unidade;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public double getQtde() {
        return this.qtde;
    }

    public void setBloquearDesconto(int bloquearDesconto) {
        this.bloquearDesconto = bloquearDesconto;
    }

    public int getBloquearDesconto() {
        return this.bloquearDesconto;
    }
}
