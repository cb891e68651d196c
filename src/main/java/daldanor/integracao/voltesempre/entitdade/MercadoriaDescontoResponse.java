/*
 * Holds one product entry from a credit-block reply: an EAN and the discount value the server
 * returned for it.
 */
package daldanor.integracao.voltesempre.entitdade;

import com.google.gson.annotations.SerializedName;

public class MercadoriaDescontoResponse {

    @SerializedName("ean")
    private String ean;

    @SerializedName("desconto")
    private double desconto;

    public String getEan() {
        return ean;
    }

    public double getDesconto() {
        return desconto;
    }
}
