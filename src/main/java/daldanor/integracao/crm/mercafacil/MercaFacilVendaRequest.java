/*
 * Holds a sale for Gson to write as JSON: origin, point-of-sale and operator codes, coupon, gross
 * and discounted totals, date and time, line items, payments and an optional applied-discount
 * block. Callers fill it with setters and add Produto and MeioPagtos entries to the lists from
 * getItens and getPagtos, which start empty. Inner-class instances are made through their
 * enclosing object. temDesconto compares the two totals to tell whether any discount was given.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MercaFacilVendaRequest extends MercaFacilRequest {

    @SerializedName("origin")
    private String origem;

    @SerializedName("pdv_code")
    private String codigoPdv;

    @SerializedName("operator_id")
    private String codigoOperador;

    @SerializedName("coupon")
    private String coo;

    /**
     * Gross total, compared with valorLiquido in temDesconto; both stay 0.0 until set, so an
     * untouched request reports no discount.
     */
    @SerializedName("total_value")
    private double valorBruto;

    @SerializedName("total_value_with_discount")
    private double valorLiquido;

    /**
     * Date and time are plain strings written as given; no format is checked here.
     */
    @SerializedName("date")
    private String data;

    @SerializedName("time")
    private String hora;

    /**
     * Starts empty and has no setter, so items are added through getItens(); an empty list is
     * written as an empty items array.
     */
    @SerializedName("items")
    private List<Produto> itens = new ArrayList<>();

    @SerializedName("payments")
    private List<MeioPagtos> pagtos = new ArrayList<>();

    /**
     * With no annotation, Gson's default naming writes this under the key descontoAplicado, and it
     * stays null until setDescontoAplicado is called.
     */
    private DescontoConcedido descontoAplicado;

    /**
     * Maps each payment kind to the text sent as payment_form, e.g. CREDITO gives "credit".
     */
    public enum TipoMeioPagto {
        DINHEIRO("cash"), CREDITO("credit"), DEBITO("debit"), OUTROS("other");

        private String tipo;

        TipoMeioPagto(String tipo) {
            this.tipo = tipo;
        }

        public String getTipo() {
            return tipo;
        }
    }

    public void setCodigoOperador(String codigoOperador) {
        this.codigoOperador = codigoOperador;
    }

    public String getCoo() {
        return coo;
    }

    public void setCoo(String coo) {
        this.coo = coo;
    }

    public void setValorBruto(double valorBruto) {
        this.valorBruto = valorBruto;
    }

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public List<Produto> getItens() {
        return itens;
    }

    public List<MeioPagtos> getPagtos() {
        return pagtos;
    }

    public DescontoConcedido getDescontoAplicado() {
        return descontoAplicado;
    }

    public void setDescontoAplicado(DescontoConcedido descontoAplicado) {
        this.descontoAplicado = descontoAplicado;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getCodigoPdv() {
        return codigoPdv;
    }

    public void setCodigoPdv(String codigoPdv) {
        this.codigoPdv = codigoPdv;
    }

    /**
     * Non-static inner class, so each line item is created as request.new Produto() before being
     * added to getItens().
     */
    public class Produto {
        @SerializedName("product_name")
        private String descricao;

        private String sku;

        private String ean;

        @SerializedName("unit_value")
        private double valorUnitario;

        @SerializedName("quantity")
        private double qtde;

        /**
         * Line gross and net totals are set independently; nothing here checks that valorBruto
         * equals valorUnitario times qtde.
         */
        @SerializedName("total_value")
        private double valorBruto;

        @SerializedName("total_value_with_discount")
        private double valorLiquido;

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setEan(String ean) {
            this.ean = ean;
        }

        public void setValorUnitario(double valorUnitario) {
            this.valorUnitario = valorUnitario;
        }

        public void setValorBruto(double valorBruto) {
            this.valorBruto = valorBruto;
        }

        public void setValorLiquido(double valorLiquido) {
            this.valorLiquido = valorLiquido;
        }

        public void setQtde(double qtde) {
            this.qtde = qtde;
        }
    }

    /**
     * One payment entry, created as request.new MeioPagtos(); the pagtos list holds any number of
     * them.
     */
    public class MeioPagtos {
        @SerializedName("payment_form")
        private String tipoPagamento;

        @SerializedName("amount")
        private double valor;

        @SerializedName("acquirer_id")
        private String codigoOperadora;

        @SerializedName("acquirer_name")
        private String operadora;

        @SerializedName("authorizer_id")
        private String codigoBandeira;

        @SerializedName("authorizer_name")
        private String bandeira;

        /**
         * Number of instalments, 0 unless set.
         */
        @SerializedName("instalments")
        private int parcela;

        /**
         * Stores the enum's wire text rather than the constant; a null argument leaves the
         * previous value, or null, in place.
         */
        public void setTipo(TipoMeioPagto tipo) {
            if (tipo != null) {
                this.tipoPagamento = tipo.getTipo();
            }
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

        public void setParcela(int parcela) {
            this.parcela = parcela;
        }

        public void setCodigoBandeira(String codigoBandeira) {
            this.codigoBandeira = codigoBandeira;
        }

        public void setCodigoOperadora(String codigoOperadora) {
            this.codigoOperadora = codigoOperadora;
        }

        public void setBandeira(String bandeira) {
            this.bandeira = bandeira;
        }

        public void setOperadora(String operadora) {
            this.operadora = operadora;
        }
    }

    /**
     * Nested block, created as request.new DescontoConcedido(), carrying the client id, a
     * cancellation flag, one subtotal discount and a list of per-product discount codes with
     * quantities.
     */
    public class DescontoConcedido {
        @SerializedName("client_id")
        private String cpfCnpj;

        @SerializedName("cancellation")
        private boolean cancelamento;

        @SerializedName("absolute_discounts")
        private DescontoSubTotal descontoSubTotal;

        /**
         * Inner class of an inner class, so it needs a DescontoConcedido instance: concedido.new
         * DescontoSubTotal().
         */
        public class DescontoSubTotal {
            @SerializedName("code")
            private String codigoPromocaoString;

            @SerializedName("value")
            private double valor;

            public void setCodigoPromocaoString(String codigoPromocaoString) {
                this.codigoPromocaoString = codigoPromocaoString;
            }

            public double getValor() {
                return valor;
            }

            public void setValor(double valor) {
                this.valor = valor;
            }
        }

        public class Itens {
            @SerializedName("code")
            private String codigoPromocao;

            @SerializedName("quantity")
            private double qtde;

            public String getCodigoPromocao() {
                return codigoPromocao;
            }

            public void setCodigoPromocao(String codigoPromocao) {
                this.codigoPromocao = codigoPromocao;
            }

            public double getQtde() {
                return qtde;
            }

            public void setQtde(double qtde) {
                this.qtde = qtde;
            }
        }

        /**
         * Starts empty and has no setter, so entries go through getItens().
         */
        @SerializedName("product_discounts")
        private List<Itens> itens = new ArrayList<>();

        public String getCpfCnpj() {
            return cpfCnpj;
        }

        public void setCpfCnpj(String cpfCnpj) {
            this.cpfCnpj = cpfCnpj;
        }

        public void setCancelamento(boolean cancelamento) {
            this.cancelamento = cancelamento;
        }

        public void setDescontoSubTotal(DescontoSubTotal descontoSubTotal) {
            this.descontoSubTotal = descontoSubTotal;
        }

        public List<Itens> getItens() {
            return itens;
        }
    }

    /**
     * True only when the gross total strictly exceeds the net one: 100.0 and 95.5 give true, 100.0
     * and 100.0 give false, and a net above gross also gives false.
     */
    public boolean temDesconto() {
        return this.valorBruto > this.valorLiquido;
    }
}
