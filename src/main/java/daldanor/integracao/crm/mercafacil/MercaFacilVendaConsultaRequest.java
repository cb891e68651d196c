/*
 * Holds a coupon number and its items, which Gson writes under the keys coupon and items, each
 * item with sku, ean, quantity and total_value. Callers set the coupon and add Itens to the list
 * from getItens, which starts empty.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MercaFacilVendaConsultaRequest extends MercaFacilRequest {

    @SerializedName("coupon")
    private String coo;

    @SerializedName("items")
    private List<Itens> itens = new ArrayList<>();

    public void setCoo(String coo) {
        this.coo = coo;
    }

    public List<Itens> getItens() {
        return itens;
    }

    /**
     * Being a non-static inner class, each item is made from a request, as request.new Itens().
     */
    public class Itens {
        @SerializedName("sku")
        private String codigo;

        @SerializedName("ean")
        private String ean;

        @SerializedName("quantity")
        private double qtde;

        @SerializedName("total_value")
        private double valorLiquido;

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setEan(String ean) {
            this.ean = ean;
        }

        public void setQtde(double qtde) {
            this.qtde = qtde;
        }

        public void setValorLiquido(double valorLiquido) {
            this.valorLiquido = valorLiquido;
        }
    }
}
