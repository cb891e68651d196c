/*
 * Defines the ticket sent when a sale is registered. It adds the total after all discounts, the
 * ticket-level discounts, and items that carry their own per-item discounts.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PropzVendaEnvio extends PropzVenda {
    @SerializedName(value = "amountWithAllDiscount")
    private Double valorLiquido;
    @SerializedName(value = "ticketDiscounts")
    private List<PropzVendaPromocao> promocoes = new ArrayList<>();
    @SerializedName(value = "items")
    private List<PropzVendaItemEnvio> itens = new ArrayList<>();

    public void setValorLiquido(Double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public Double getValorLiquido() {
        return this.valorLiquido;
    }

    /**
     * The discount list and the item list below have only getters, so callers add to the returned
     * lists, which start empty.
     */
    public List<PropzVendaPromocao> getPromocoes() {
        return this.promocoes;
    }

    public List<PropzVendaItemEnvio> getItens() {
        return this.itens;
    }
}
