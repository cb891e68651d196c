/*
 * Holds one promotion's effect on a single item: the promotion id, the unit price after the
 * discount, the discount per unit and the quantity it covers. PropzVendaItemEnvio lists these
 * under discounts.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzVendaPromocaoItem {
    @SerializedName(value = "partnerPromotionId")
    private String id;
    @SerializedName(value = "unitPriceWithDiscount")
    private double valorLiquido;
    /**
     * This is an int, unlike the item's double quantity, so a fractional value such as 1.5 cannot
     * be held here.
     */
    @SerializedName(value = "quantity")
    private int qtde;
    @SerializedName(value = "unitDiscount")
    private double valorDesconto;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public double getValorLiquido() {
        return this.valorLiquido;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }

    public int getQtde() {
        return this.qtde;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public double getValorDesconto() {
        return this.valorDesconto;
    }
}
