/*
 * Holds one product line of a credit-block request, serialized by Gson as ean, quantidadeUnitario
 * and valorUnitario.
 */
package daldanor.integracao.voltesempre.entitdade;

import com.google.gson.annotations.SerializedName;

public class MercadoriaDescontoRequest {
    @SerializedName("ean")
    private String ean;

    /**
     * Filled with a whole-number quantity, since the service truncates fractional sale quantities.
     */
    @SerializedName("quantidadeUnitario")
    private int qtde;

    @SerializedName("valorUnitario")
    private double valorUnitario;

    public void setEan(String ean) {
        this.ean = ean;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }
}
