/*
 * Describes one merchandise item sent through the integration API: its codes, descriptions, fiscal
 * data, sale and multiplication limits, self-checkout weight checks, extra barcodes and
 * composition items. Three nested enums give the allowed values for the item kind, the
 * multiplication behaviour and the self-checkout weight control. Two lists hold the
 * MercadoriaCodigoInt and MercadoriaComposicaoInt children, and the constructor creates both
 * empty. Accessors only store and return values; the limits written in the @Schema annotations are
 * documentation and are not enforced here.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Schema(name="Mercadoria")
public class MercadoriaInt  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Under the usual JSON mappings an enum travels as its constant name, so renaming a constant
     * changes the value clients must send.
     */
    public enum TipoMercadoriaInt {
        @Schema(description="Mercadoria padrão") MERCADORIA,
        @Schema(description="Indica que o item é um serviço") SERVICO,
        /**
         * Pairs with itensComposicao: this is the only kind documented as carrying composition
         * items.
         */
        @Schema(description="Quando marcada como composição deverá ser enviado também os itens que a compõe") COMPOSICAO,
        @Schema(description="Indica que esta mercadoria é um vasilhame") VASILHAME
    }

    /**
     * Read together with qtdeMaximaMultiplicacao, whose value 1 is documented as also ruling out
     * multiplication, so both fields can express a ban.
     */
    public enum TipoMultiplicacaoInt {
        @Schema(description="Não permite multiplicação no registro da mercadoria") NAO_PERMITE,
        @Schema(description="Permite multiplicação no registro da mercadoria") PERMITE,
        @Schema(description="Permite multiplicação no registro da mercadoria mas será solicitada autorização") PERMITE_COM_AUTORIZACAO
    }

    /**
     * Chooses how self-checkout treats the scale for this item. The weight fields from
     * pesoConferencia onward are documented as self-checkout only.
     */
    public enum TipoControlePesoSelfInt {
        @Schema(description="É necessário colocar a mercadoria na balança") CONTROLA,
        @Schema(description="Não é necessário colocar a mercadoria") NAO_CONTROLA_NAO_COLOCA_BALANCA,
        @Schema(description="Não há o controle de peso, mas solicita que a mercadoria seja colocada na balança") NAO_CONTROLA_COLOCA_BALANCA,
        @Schema(description="Não é necessário colocar a mercadoria na balança mas solicita autorização") NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO
    }

    /**
     * codigo is the code the item is registered by, a GTIN when there is one, while
     * codigoIntegracao is the ERP's internal key. MercadoriaCodigoInt.codigoPrincipal and
     * MercadoriaComposicaoInt.codigoMercadoria use the same integration-code wording in their
     * descriptions.
     */
    @Schema(title="T(60)", description="Código de registro da mercadoria, geralmente o GTIN, se a mercadoria não tiver GTIN, mandar o código da mercadoria dentro do ERP", maxLength=60)
    private String codigo;

    @Schema(title="T(60)", description="Código interno da mercadoria dentro do ERP", maxLength=60)
    private String codigoIntegracao;

    @Schema(title="", description="Se é mercadoria, serviço, etc.")
    private TipoMercadoriaInt tipo;

    @Schema(title="T(120)", description="Descrição completa da mercadoria", maxLength=120)
    private String descricaoCompleta;

    /**
     * Limited to 50 characters in the schema, against 120 for descricaoCompleta. The setter does
     * not truncate, so longer text passes through this class unchanged.
     */
    @Schema(title="T(50)", description="Descrição resumida da mercadoria, esta será utilizada na impressão do cupom fiscal", maxLength=50)
    private String descricaoReduzida;

    /**
     * A primitive, so an item built without calling setAtiva is inactive (false).
     */
    @Schema(title="L", description="Indica se a mercadoria está ativa, se não será bloqueada a venda da mesma")
    private boolean ativa;

    @Schema(title="T(10)", description="Sigla fiscal da unidade de medida", maxLength=10)
    private String unidadeMedida;

    @Schema(title="N(1)", description="Origem da mercadoria conforme regulamento do ICMS", example="2", minimum="1")
    private int origem;

    /**
     * Stored as text, so leading zeros in the 8-character code are kept.
     */
    @Schema(title="T(8)", description="Nomenclatura comum do mercosul", maxLength=8)
    private String ncm;

    @Schema(title="T(3)", description="Exceção do IPI da tabela TIPI", maxLength=3)
    private String extipi;

    @Schema(title="T(512)", description="não implementado", maxLength=512)
    private String imagem;

    /**
     * Holds a single code, so at most one other item can be associated with this one.
     */
    @Schema(title="T(60)", description="Mercadoria que será registrada junto com esta mercadoria, geralmente utilizada para vasilhame", maxLength=60)
    private String codigoMercadoriaAssociada;

    @Schema(title="L", description="Iindicador de mercadoria destinada a maiores de 18 anos, quando esta mercadoria for registrada no PDV será solicitada data de nascimento e RG")
    private boolean destinadoConsumidorMaior;

    /**
     * deBalanca and fracionada are stored independently, so any combination of the two can be
     * sent; nothing here ties them together.
     */
    @Schema(title="L", description="Indica que é uma mercadoria que pode ser registrada utilizando a balança ligada ao PDV")
    private boolean deBalanca;

    @Schema(title="L", description="Indica que a mercadoria pode ser registrada com quantidade fracionada")
    private boolean fracionada;

    /**
     * Boxed Double because null and 0 mean different things: null means no cap, and 0 means the
     * PDV's general setting applies. A primitive could not carry the null case.
     */
    @Schema(title="N(12,3)", description="Quantidade máxima permitida em todo cupom para a mercadoria, se atributo não informado (null) não ocorrerá o bloqueio, se informar zero será utilizada a quantidade configurada no PDV para todas mercadorias", example="2.356")
    private Double qtdeMaximaNaVenda;

    @Schema(title="", description="Comportamento da multiplicação")
    private TipoMultiplicacaoInt permissaoMultiplicacao;

    /**
     * Boxed, so it can be left null. Example: with PERMITE and a value of 5.000, multiplying an
     * entry by up to 5 is the documented allowance, while 1 rules multiplication out.
     */
    @Schema(title="N(12,3)", description="Quantidade máxima permitida na multiplicação para o registro do item, sendo 1 significa que não pode ser utilizada a função de multiplicação de item", example="2.356")
    private Double qtdeMaximaMultiplicacao;

    /**
     * Unlike MercadoriaCodigoInt.qtdeEmbalagem, this one is a nullable Double. Per its schema
     * text, with 12.000 per box, registering one box becomes 12 units at one twelfth of the box
     * price.
     */
    @Schema(title="N(7,3)", description="Atributo só é utilizado quando a configuração do PDV “Faz o registro da caixa em unidades” estiver ativa, neste caso quando ocorrer o registro da caixa será feita a conversão automática para unidade, tanto da quantidade como do preço", example="2.356")
    private Double qtdeEmbalagem;

    /**
     * The field is named tipoControlaPesoSelf while its type is TipoControlePesoSelfInt. Both
     * Gson's field naming and getter-based naming give the JSON key tipoControlaPesoSelf.
     */
    @Schema(title="", description="Somente para Sef Checkout")
    private TipoControlePesoSelfInt tipoControlaPesoSelf;

    @Schema(title="N(15,3)", description="Somente para Self Checkout, peso bruto esperado da mercadoria", example="2.356")
    private Double pesoConferencia;

    /**
     * A percentage margin around pesoConferencia. For a weight of 2.000 and a margin of 5.00,
     * readings from 1.900 to 2.100 fall inside it when the margin is applied to that weight.
     */
    @Schema(title="N(4,2)", description="Somente para Self Checkout, margem de erro do peso em percentual permitido para a mercadoria", example="2.35")
    private Double margemPesoConferencia;

    /**
     * taraMinimaConferencia and taraMaximaConferencia bound the packaging weight of scale items
     * packed in store. Nothing here checks that the minimum does not exceed the maximum.
     */
    @Schema(title="N(5,3)", description="Somente para Self Checkout, valor da tara mínima da mercadoria, é utilizado para mercadoria de balança quando a mesma é embalada dentro da loja", example="2.356")
    private Double taraMinimaConferencia;

    @Schema(title="N(5,3)", description="Somente para Self Checkout, valor da tara máxima da mercadoria, é utilizado para mercadoria de balança quando a mesma é embalada dentro da loja", example="2.356")
    private Double taraMaximaConferencia;

    /**
     * Extra barcodes for this item, each a MercadoriaCodigoInt whose codigoPrincipal names the
     * main item.
     */
    @Schema(title="", description="Códigos de barras adicionais da mercadoria")
    private List<MercadoriaCodigoInt> codigosAdicionais;

    @Schema(title="", description="Itens da composição se o tipo = COMPOSICAO")
    private List<MercadoriaComposicaoInt> itensComposicao;

    /**
     * Creates both lists so their getters return empty lists rather than null on a new item. The
     * getters return these same lists, so callers can add to them, and a setter given null
     * replaces a list with null.
     */
    public MercadoriaInt() {
        codigosAdicionais = new ArrayList<>();
        itensComposicao = new ArrayList<>();
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigoIntegracao() {
        return codigoIntegracao;
    }

    public void setCodigoIntegracao(String codigoIntegracao) {
        this.codigoIntegracao = codigoIntegracao;
    }

    public TipoMercadoriaInt getTipo() {
        return tipo;
    }

    public void setTipo(TipoMercadoriaInt tipo) {
        this.tipo = tipo;
    }

    public String getDescricaoCompleta() {
        return descricaoCompleta;
    }

    public void setDescricaoCompleta(String descricaoCompleta) {
        this.descricaoCompleta = descricaoCompleta;
    }

    public String getDescricaoReduzida() {
        return descricaoReduzida;
    }

    public void setDescricaoReduzida(String descricaoReduzida) {
        this.descricaoReduzida = descricaoReduzida;
    }

    public boolean isAtiva() {
        return ativa;
    }

    public void setAtiva(boolean ativa) {
        this.ativa = ativa;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public int getOrigem() {
        return origem;
    }

    public void setOrigem(int origem) {
        this.origem = origem;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public String getExtipi() {
        return extipi;
    }

    public void setExtipi(String extipi) {
        this.extipi = extipi;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getCodigoMercadoriaAssociada() {
        return codigoMercadoriaAssociada;
    }

    public void setCodigoMercadoriaAssociada(String codigoMercadoriaAssociada) {
        this.codigoMercadoriaAssociada = codigoMercadoriaAssociada;
    }

    public boolean isDestinadoConsumidorMaior() {
        return destinadoConsumidorMaior;
    }

    public void setDestinadoConsumidorMaior(boolean destinadoConsumidorMaior) {
        this.destinadoConsumidorMaior = destinadoConsumidorMaior;
    }

    public boolean isDeBalanca() {
        return deBalanca;
    }

    public void setDeBalanca(boolean deBalanca) {
        this.deBalanca = deBalanca;
    }

    public boolean isFracionada() {
        return fracionada;
    }

    public void setFracionada(boolean fracionada) {
        this.fracionada = fracionada;
    }

    public Double getQtdeMaximaNaVenda() {
        return qtdeMaximaNaVenda;
    }

    public void setQtdeMaximaNaVenda(Double qtdeMaximaNaVenda) {
        this.qtdeMaximaNaVenda = qtdeMaximaNaVenda;
    }

    public TipoMultiplicacaoInt getPermissaoMultiplicacao() {
        return permissaoMultiplicacao;
    }

    public void setPermissaoMultiplicacao(TipoMultiplicacaoInt permissaoMultiplicacao) {
        this.permissaoMultiplicacao = permissaoMultiplicacao;
    }

    public Double getQtdeMaximaMultiplicacao() {
        return qtdeMaximaMultiplicacao;
    }

    public void setQtdeMaximaMultiplicacao(Double qtdeMaximaMultiplicacao) {
        this.qtdeMaximaMultiplicacao = qtdeMaximaMultiplicacao;
    }

    public Double getQtdeEmbalagem() {
        return qtdeEmbalagem;
    }

    public void setQtdeEmbalagem(Double qtdeEmbalagem) {
        this.qtdeEmbalagem = qtdeEmbalagem;
    }

    public TipoControlePesoSelfInt getTipoControlaPesoSelf() {
        return tipoControlaPesoSelf;
    }

    public void setTipoControlaPesoSelf(TipoControlePesoSelfInt tipoControlaPesoSelf) {
        this.tipoControlaPesoSelf = tipoControlaPesoSelf;
    }

    public Double getPesoConferencia() {
        return pesoConferencia;
    }

    public void setPesoConferencia(Double pesoConferencia) {
        this.pesoConferencia = pesoConferencia;
    }

    public Double getMargemPesoConferencia() {
        return margemPesoConferencia;
    }

    public void setMargemPesoConferencia(Double margemPesoConferencia) {
        this.margemPesoConferencia = margemPesoConferencia;
    }

    public Double getTaraMinimaConferencia() {
        return taraMinimaConferencia;
    }

    public void setTaraMinimaConferencia(Double taraMinimaConferencia) {
        this.taraMinimaConferencia = taraMinimaConferencia;
    }

    public Double getTaraMaximaConferencia() {
        return taraMaximaConferencia;
    }

    public void setTaraMaximaConferencia(Double taraMaximaConferencia) {
        this.taraMaximaConferencia = taraMaximaConferencia;
    }

    public List<MercadoriaCodigoInt> getCodigosAdicionais() {
        return codigosAdicionais;
    }

    public void setCodigosAdicionais(List<MercadoriaCodigoInt> codigosAdicionais) {
        this.codigosAdicionais = codigosAdicionais;
    }

    /**
     * Returns the live list. It is documented to be filled only when tipo is COMPOSICAO, but the
     * class does not check that.
     */
    public List<MercadoriaComposicaoInt> getItensComposicao() {
        return itensComposicao;
    }

    public void setItensComposicao(List<MercadoriaComposicaoInt> itensComposicao) {
        this.itensComposicao = itensComposicao;
    }

}
