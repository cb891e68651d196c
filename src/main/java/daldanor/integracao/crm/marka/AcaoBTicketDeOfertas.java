package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de acao_B_Ticket_de_Ofertas complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acao_B_Ticket_de_Ofertas", propOrder = {

})
public class AcaoBTicketDeOfertas {

    // JAXB binding for acao_B_Ticket_de_Ofertas, with children in any order. url_ticketdeofertas
    // is named explicitly and, unlike urltotem, is not required.
    @XmlElement(name = "url_ticketdeofertas")
    protected String urlTicketdeofertas;
    @XmlElement(required = true)
    protected String urltotem;
    // Unannotated fields map by field name as optional elements and stay null when absent.
    protected String regrapreco;
    protected BigInteger coderro;
    protected String msgerro;
    // Each offer group is a single field, not a list, so it binds one element of that name.
    protected ProdutoTicket ofertasTicket;
    protected ProdutoHabito ofertasHabito;
    protected ProdutoPromocao ofertasPromocao;

    /**
     * Obtém o valor da propriedade urlTicketdeofertas.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUrlTicketdeofertas() {
        // Null when the response omits url_ticketdeofertas.
        return urlTicketdeofertas;
    }

    /**
     * Define o valor da propriedade urlTicketdeofertas.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUrlTicketdeofertas(String value) {
        this.urlTicketdeofertas = value;
    }

    /**
     * Obtém o valor da propriedade urltotem.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUrltotem() {
        return urltotem;
    }

    /**
     * Define o valor da propriedade urltotem.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUrltotem(String value) {
        this.urltotem = value;
    }

    /**
     * Obtém o valor da propriedade regrapreco.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRegrapreco() {
        return regrapreco;
    }

    /**
     * Define o valor da propriedade regrapreco.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRegrapreco(String value) {
        this.regrapreco = value;
    }

    /**
     * Obtém o valor da propriedade coderro.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getCoderro() {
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

    /**
     * Obtém o valor da propriedade ofertasTicket.
     *
     * @return possible object is
     * {@link ProdutoTicket }
     */
    public ProdutoTicket getOfertasTicket() {
        return ofertasTicket;
    }

    /**
     * Define o valor da propriedade ofertasTicket.
     *
     * @param value allowed object is
     *              {@link ProdutoTicket }
     */
    public void setOfertasTicket(ProdutoTicket value) {
        this.ofertasTicket = value;
    }

    /**
     * Obtém o valor da propriedade ofertasHabito.
     *
     * @return possible object is
     * {@link ProdutoHabito }
     */
    public ProdutoHabito getOfertasHabito() {
        return ofertasHabito;
    }

    /**
     * Define o valor da propriedade ofertasHabito.
     *
     * @param value allowed object is
     *              {@link ProdutoHabito }
     */
    public void setOfertasHabito(ProdutoHabito value) {
        this.ofertasHabito = value;
    }

    /**
     * Obtém o valor da propriedade ofertasPromocao.
     *
     * @return possible object is
     * {@link ProdutoPromocao }
     */
    public ProdutoPromocao getOfertasPromocao() {
        return ofertasPromocao;
    }

    /**
     * Define o valor da propriedade ofertasPromocao.
     *
     * @param value allowed object is
     *              {@link ProdutoPromocao }
     */
    public void setOfertasPromocao(ProdutoPromocao value) {
        this.ofertasPromocao = value;
    }

}
