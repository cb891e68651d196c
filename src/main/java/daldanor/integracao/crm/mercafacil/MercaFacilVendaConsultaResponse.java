/*
 * Receives a JSON reply that Gson maps onto this object: a loyalty flag, per-item values before
 * and after discount, an absolute subtotal discount and a list of product discount offers. The
 * nested classes mirror the nested JSON objects, and @SerializedName ties each Java field to its
 * JSON key. A field may be renamed freely, but its annotation value must match the key the service
 * sends. TipoOfertaProduto turns an offer type string into a constant.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MercaFacilVendaConsultaResponse extends MercaFacilResponse {

    /**
     * Stays false when the reply has no loyalty key, since Gson leaves absent fields at their Java
     * defaults.
     */
    @SerializedName("loyalty")
    private boolean pertenceClube;

    /**
     * Null, not empty, when the reply omits items, as the field has no initializer; the same holds
     * for descontoSubTotal and produtos.
     */
    @SerializedName("items")
    private List<Itens> itens;

    @SerializedName("absolute")
    private DescontoSubtotal descontoSubTotal;

    @SerializedName("product_discounts")
    private List<Produto> produtos;

    public class DescontoSubtotal {
        @SerializedName("sale")
        private String codigoDesconto;

        @SerializedName("discount_value")
        private double valor;

        public String getCodigoDesconto() {
            return codigoDesconto;
        }

        public double getValor() {
            return valor;
        }
    }

    public class Itens {
        @SerializedName("sale")
        private String codigoPomocao;

        @SerializedName("sku")
        private String codigoMercadoria;

        /**
         * With no annotation, Gson's default naming uses the field name, ean, as the key; the same
         * applies to sku and ean in Produto and ProdutoCross.
         */
        private String ean;

        @SerializedName("quantity")
        private double qtde;

        @SerializedName("discount_value")
        private double valorDesconto;

        @SerializedName("total_value_without_discount")
        private double valorBruto;

        @SerializedName("total_value_with_discount")
        private double valorLiquido;

        public String getCodigoMercadoria() {
            return codigoMercadoria;
        }

        public String getEan() {
            return ean;
        }

        public double getQtde() {
            return qtde;
        }

        public double getValorDesconto() {
            return valorDesconto;
        }

        public double getValorBruto() {
            return valorBruto;
        }

        public double getValorLiquido() {
            return valorLiquido;
        }

        public String getCodigoPomocao() {
            return codigoPomocao;
        }
    }

    public boolean isPertenceClube() {
        return pertenceClube;
    }

    public List<Itens> getItens() {
        return itens;
    }

    public DescontoSubtotal getDescontoSubTotal() {
        return descontoSubTotal;
    }

    public List<Produto> getProdutos() {
        return produtos;
    }

    public class Produto {
        @SerializedName("code")
        private String codigo;

        private String sku;

        private String ean;

        @SerializedName("type")
        private String tipoOferta;

        @SerializedName("minimum_per_client")
        private double qtdeMinima;

        @SerializedName("maximum_per_client")
        private double qtdeMaxima;

        @SerializedName("discounted_price")
        private double valorLiquidoPorTipo;

        @SerializedName("price")
        private double valorBruto;

        @SerializedName("take")
        private double qtdeLevadasLeveX;

        @SerializedName("pay")
        private double qtdePagaLeveX;

        @SerializedName("progressive_maximum_per_client")
        private double qtdeMaximoCliente;

        @SerializedName("cross_sell_rules")
        private List<ProdutoCross> cross;

        @SerializedName("value")
        private double valorLiquido;

        /**
         * Reuses the outer DescontoSubtotal shape, so this object is read with the sale and
         * discount_value keys.
         */
        @SerializedName("absolute_discount")
        private DescontoSubtotal descontoSubtotal;

        public String getCodigo() {
            return codigo;
        }

        public String getSku() {
            return sku;
        }

        public String getEan() {
            return ean;
        }

        public double getValorBruto() {
            return valorBruto;
        }

        public double getValorLiquido() {
            return valorLiquido;
        }
    }

    public class ProdutoCross {
        private String sku;

        private String ean;

        @SerializedName("quantity")
        private double qtde;
    }

    public enum TipoOfertaProduto {
        PERSONALIZED,
        GENERAL,
        TAKEPAY,
        PROGRESSIVE,
        CROSSSELL;

        /**
         * Matches case-insensitively by lowercasing both sides: "TakePay" and "TAKEPAY" both give
         * TAKEPAY, while "take_pay" matches nothing. A null argument throws NullPointerException
         * at tipo.toLowerCase().
         */
        public static TipoOfertaProduto fromTipo(String tipo) {
            for(TipoOfertaProduto item : TipoOfertaProduto.values()){
                if(item.toString().toLowerCase().contentEquals(tipo.toLowerCase())){
                    return item;
                }
            }
            // No constant matched, so callers must handle a null result.
            return null;
        }
    }
}
