package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de acao complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acao", propOrder = {

})
public class Acao {

    // JAXB binding for the acao type. The empty propOrder maps to xs:all, so child elements may
    // arrive in any order. Here required only marks an element as mandatory in the schema.
    // Unmarshalling without schema validation does not check it, so any of these getters can still
    // return null.
    @XmlElement(required = true)
    protected String acoesfidelizacao;
    // Element names with underscores are mapped explicitly. Fields without a name take the field
    // name, as acoesfidelizacao does.
    @XmlElement(name = "acao_A_cadastro", required = true)
    protected AcaoACadastro acaoACadastro;
    @XmlElement(name = "acao_B_Ticket_de_Ofertas", required = true)
    protected AcaoBTicketDeOfertas acaoBTicketDeOfertas;
    @XmlElement(name = "acao_C_campanha", required = true)
    protected AcaoCCampanha acaoCCampanha;
    @XmlElement(name = "acao_D_mensagem", required = true)
    protected AcaoDMensagem acaoDMensagem;
    // acao_E and acao_F bind to the shared Listaoferta and Desconto types rather than to
    // Acao-prefixed classes.
    @XmlElement(name = "acao_E_ListadeOfertas", required = true)
    protected Listaoferta acaoEListadeOfertas;
    @XmlElement(name = "acao_F_desconto", required = true)
    protected Desconto acaoFDesconto;
    @XmlElement(name = "acao_G_Cupomdesconto", required = true)
    protected Cupomdesconto acaoGCupomdesconto;
    @XmlElement(name = "acao_H_saldo", required = true)
    protected AcaoHSaldo acaoHSaldo;
    // These three fields have no annotation. Field access still maps them by field name, as
    // optional elements.
    protected String retornoGenerico;
    // The element is xs:integer, which has no size limit, hence BigInteger rather than int.
    protected BigInteger coderro;
    protected String msgerro;

    /**
     * Obtém o valor da propriedade acoesfidelizacao.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAcoesfidelizacao() {
        return acoesfidelizacao;
    }

    /**
     * Define o valor da propriedade acoesfidelizacao.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAcoesfidelizacao(String value) {
        this.acoesfidelizacao = value;
    }

    /**
     * Obtém o valor da propriedade acaoACadastro.
     *
     * @return possible object is
     * {@link AcaoACadastro }
     */
    public AcaoACadastro getAcaoACadastro() {
        return acaoACadastro;
    }

    /**
     * Define o valor da propriedade acaoACadastro.
     *
     * @param value allowed object is
     *              {@link AcaoACadastro }
     */
    public void setAcaoACadastro(AcaoACadastro value) {
        this.acaoACadastro = value;
    }

    /**
     * Obtém o valor da propriedade acaoBTicketDeOfertas.
     *
     * @return possible object is
     * {@link AcaoBTicketDeOfertas }
     */
    public AcaoBTicketDeOfertas getAcaoBTicketDeOfertas() {
        return acaoBTicketDeOfertas;
    }

    /**
     * Define o valor da propriedade acaoBTicketDeOfertas.
     *
     * @param value allowed object is
     *              {@link AcaoBTicketDeOfertas }
     */
    public void setAcaoBTicketDeOfertas(AcaoBTicketDeOfertas value) {
        this.acaoBTicketDeOfertas = value;
    }

    /**
     * Obtém o valor da propriedade acaoCCampanha.
     *
     * @return possible object is
     * {@link AcaoCCampanha }
     */
    public AcaoCCampanha getAcaoCCampanha() {
        return acaoCCampanha;
    }

    /**
     * Define o valor da propriedade acaoCCampanha.
     *
     * @param value allowed object is
     *              {@link AcaoCCampanha }
     */
    public void setAcaoCCampanha(AcaoCCampanha value) {
        this.acaoCCampanha = value;
    }

    /**
     * Obtém o valor da propriedade acaoDMensagem.
     *
     * @return possible object is
     * {@link AcaoDMensagem }
     */
    public AcaoDMensagem getAcaoDMensagem() {
        return acaoDMensagem;
    }

    /**
     * Define o valor da propriedade acaoDMensagem.
     *
     * @param value allowed object is
     *              {@link AcaoDMensagem }
     */
    public void setAcaoDMensagem(AcaoDMensagem value) {
        this.acaoDMensagem = value;
    }

    /**
     * Obtém o valor da propriedade acaoEListadeOfertas.
     *
     * @return possible object is
     * {@link Listaoferta }
     */
    public Listaoferta getAcaoEListadeOfertas() {
        return acaoEListadeOfertas;
    }

    /**
     * Define o valor da propriedade acaoEListadeOfertas.
     *
     * @param value allowed object is
     *              {@link Listaoferta }
     */
    public void setAcaoEListadeOfertas(Listaoferta value) {
        this.acaoEListadeOfertas = value;
    }

    /**
     * Obtém o valor da propriedade acaoFDesconto.
     *
     * @return possible object is
     * {@link Desconto }
     */
    public Desconto getAcaoFDesconto() {
        return acaoFDesconto;
    }

    /**
     * Define o valor da propriedade acaoFDesconto.
     *
     * @param value allowed object is
     *              {@link Desconto }
     */
    public void setAcaoFDesconto(Desconto value) {
        this.acaoFDesconto = value;
    }

    /**
     * Obtém o valor da propriedade acaoGCupomdesconto.
     *
     * @return possible object is
     * {@link Cupomdesconto }
     */
    public Cupomdesconto getAcaoGCupomdesconto() {
        return acaoGCupomdesconto;
    }

    /**
     * Define o valor da propriedade acaoGCupomdesconto.
     *
     * @param value allowed object is
     *              {@link Cupomdesconto }
     */
    public void setAcaoGCupomdesconto(Cupomdesconto value) {
        this.acaoGCupomdesconto = value;
    }

    /**
     * Obtém o valor da propriedade acaoHSaldo.
     *
     * @return possible object is
     * {@link AcaoHSaldo }
     */
    public AcaoHSaldo getAcaoHSaldo() {
        return acaoHSaldo;
    }

    /**
     * Define o valor da propriedade acaoHSaldo.
     *
     * @param value allowed object is
     *              {@link AcaoHSaldo }
     */
    public void setAcaoHSaldo(AcaoHSaldo value) {
        this.acaoHSaldo = value;
    }

    /**
     * Obtém o valor da propriedade retornoGenerico.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRetornoGenerico() {
        return retornoGenerico;
    }

    /**
     * Define o valor da propriedade retornoGenerico.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRetornoGenerico(String value) {
        this.retornoGenerico = value;
    }

    /**
     * Obtém o valor da propriedade coderro.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getCoderro() {
        // Null when the parsed XML carried no coderro element.
        return coderro;
    }

    /**
     * Define o valor da propriedade coderro.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setCoderro(BigInteger value) {
        this.coderro = value;
    }

    /**
     * Obtém o valor da propriedade msgerro.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMsgerro() {
        return msgerro;
    }

    /**
     * Define o valor da propriedade msgerro.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMsgerro(String value) {
        this.msgerro = value;
    }

}
