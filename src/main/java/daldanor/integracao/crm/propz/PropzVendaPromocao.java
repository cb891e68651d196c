/*
 * Holds a discount applied to the whole ticket: the partner promotion id and the discount value,
 * which PropzVendaEnvio lists under ticketDiscounts.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzVendaPromocao {
    @SerializedName(value = "partnerPromotionId")
    private String id;
    /**
     * A primitive double, so it is 0.0 when not set.
     */
    @SerializedName(value = "ticketDiscount")
    private double valorDesconto;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public double getValorDesconto() {
        return this.valorDesconto;
    }
}
