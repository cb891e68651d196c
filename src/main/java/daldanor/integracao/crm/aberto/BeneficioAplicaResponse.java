/*
 * Holds the result of applying benefits, read from JSON whose keys the @SerializedName annotations
 * map onto Portuguese-named fields: screen and receipt messages, benefit totals, a minimum card
 * payment, per-product benefits and attribute lists. Produto keeps the raw integer codes from the
 * payload and turns them into enums only when a getter is called. Each enum resolves a code by a
 * linear scan of its constants and yields null when no constant matches. Fields are only read back
 * through getters, except msgTela, which also has a setter.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BeneficioAplicaResponse extends AbertoResponse {

    // ATRIBUTOS

    // Tipos de beneficio
    public enum TipoBeneficio {
        /**
         * Each constant carries the numeric code used in the payload; OUTRO takes 99, so codes 6
         * to 98 match nothing.
         */
        DESCONTORESGATE(1),
        ACUMULOPONTOS(2),
        CUPOMPROMOCIONAL(3),
        CREDITO(4),
        PRODUTO(5),
        OUTRO(99);

        private int codigo;
        TipoBeneficio(int codigo){
            this.codigo = codigo;
        }

        public int getCodigo(){
            return this.codigo;
        }

        /**
         * Compares the code against every constant in declaration order and returns the first
         * match. For example, 3 gives CUPOMPROMOCIONAL, while 0 or 7 give null, so callers must
         * check for null.
         */
        public static TipoBeneficio fromCodigo(int codigo) {
            for (TipoBeneficio item : TipoBeneficio.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }
            return null;
        }
    }

    // Tipo de cupom promocional
    public enum TipoCupomPromocao {
        NAOESPECIFICADO (0),
        NUMEROSORTE (1),
        SELOVIRTUAL (2),
        VALEPRESENTE (3),
        PIN (4);

        private int codigo;
        TipoCupomPromocao(int codigo){
            this.codigo = codigo;
        }

        public int getCodigo(){
            return this.codigo;
        }

        /**
         * Same scan as in TipoBeneficio: 0 maps to NAOESPECIFICADO rather than null, while any
         * code above 4 or below 0 returns null.
         */
        public static TipoCupomPromocao fromCodigo(int codigo) {
            for (TipoCupomPromocao item : TipoCupomPromocao.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }
            return null;
        }
    }

    public enum TipoBeneficioConcedido{

        ;

        private int codigo;

        TipoBeneficioConcedido(int codigo) {
            this.codigo = codigo;
        }

        public int getCodigo(){
            return this.codigo;
        }

        /**
         * Follows the same scan-and-null pattern as the other two enums, so the result is null
         * whenever no constant has the given code.
         */
        public static TipoBeneficioConcedido fromCodigo(int codigo) {
            for (TipoBeneficioConcedido item : TipoBeneficioConcedido.values()) {
                if (item.getCodigo() == codigo) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Text bound to "message"; it can also be replaced through setMsgTela after the response is
     * read.
     */
    @SerializedName("message")
    private String msgTela;

    @SerializedName("formattedMessage")
    private String msgCupom;

    /**
     * Primitive doubles stay at 0.0 when their key is absent, so a zero here cannot be told apart
     * from a missing value.
     */
    @SerializedName("totalOfBenefits")
    private double valorTotalBeneficio;

    @SerializedName("totalOfElegibleProducts")
    private double valorTotalBeneficioProduto;

    @SerializedName("minimumCardPayment")
    private double valorMinimoPagamento;

    /**
     * Starts as an empty list at construction, while atributos starts as null, so only this list
     * is non-null on a fresh instance.
     */
    @SerializedName("benefits")
    private List<Produto> produtos = new ArrayList<>();

    @SerializedName("attributes")
    private List<Atributos> atributos;


    // METODOS
    public String getMsgTela() {
        return msgTela;
    }

    public void setMsgTela(String msgTela) {
        this.msgTela = msgTela;
    }

    public String getMsgCupom() {
        return msgCupom;
    }

    public double getValorTotalBeneficio() {
        return valorTotalBeneficio;
    }

    public double getValorTotalBeneficioProduto() {
        return valorTotalBeneficioProduto;
    }

    public double getValorMinimoPagamento() {
        return valorMinimoPagamento;
    }

    public List<Produto> getProdutos() {
        return produtos;
    }

    public List<Atributos> getAtributos() {
        return atributos;
    }

    // CLASSES
    public class Produto {

        @SerializedName ("benefitId")
        private int codigoBeneficio;

        /**
         * Kept as a raw int; getTipoCodigo passes it to TipoCodigoProduto.fromCodigo on every call
         * instead of storing the enum.
         */
        @SerializedName ("productIdentifierTypeId")
        private int tipoCodigoProduto;

        @SerializedName ("productCode")
        private String codigo;

        /**
         * Raw code of the benefit type; getTipoBeneficio converts it on each call, returning null
         * for a code with no matching constant, such as 6.
         */
        @SerializedName ("benefitTypeId")
        private int tipoBeneficio;

        @SerializedName ("benefitValue")
        private double valorBeneficio;

        @SerializedName ("benefitQuantity")
        private double qtdeBeneficio;

        @SerializedName ("pointsValue")
        private double pontosBeneficio;

        @SerializedName ("promotionalCode")
        private String codigoPromocao;

        /**
         * Raw promotional-code type; getTipoPromocao maps 0 to NAOESPECIFICADO and an out-of-range
         * value to null.
         */
        @SerializedName ("promotionalCodeType")
        private int tipoPromocao;

        @SerializedName ("benefitGivenBy")
        private int tipoConcedido;

        @SerializedName ("payingCompanyID")
        private String cnpjFinanciador;

        /**
         * Nested object bound to the "sale" key; it stays null when the payload has no such key.
         */
        @SerializedName ("sale")
        private Promocao promocao;

        @SerializedName ("attributes")
        private List<Atributos> atributos;



        public String getCodigo() {
            return codigo;
        }

        public int getCodigoBeneficio() {
            return codigoBeneficio;
        }

        public TipoCodigoProduto getTipoCodigo(){
            return TipoCodigoProduto.fromCodigo(tipoCodigoProduto);
        }

        public BeneficioAplicaResponse.TipoBeneficio getTipoBeneficio() {
            return BeneficioAplicaResponse.TipoBeneficio.fromCodigo(tipoBeneficio);
        }

        public double getValorBeneficio() {
            return valorBeneficio;
        }

        public double getQtdeBeneficio() {
            return qtdeBeneficio;
        }

        public double getPontosBeneficio() {
            return pontosBeneficio;
        }

        public String getCodigoPromocao() {
            return codigoPromocao;
        }

        public BeneficioAplicaResponse.TipoCupomPromocao getTipoPromocao() {
            return BeneficioAplicaResponse.TipoCupomPromocao.fromCodigo(tipoPromocao);
        }

        public String getCnpjFinanciador() {
            return cnpjFinanciador;
        }

        public Promocao getPromocao() {
            return promocao;
        }

        public List<Atributos> getAtributos() {
            return atributos;
        }
    }

    /**
     * Holds the id, name and description of the sale object attached to a Produto.
     */
    public class Promocao {

        @SerializedName("id")
        private String codigo;

        @SerializedName("name")
        private String nome;

        @SerializedName("description")
        private String descricao;

    }
}
