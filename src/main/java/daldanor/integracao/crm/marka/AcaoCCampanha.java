package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de acao_C_campanha complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acao_C_campanha", propOrder = {

})
public class AcaoCCampanha {

    // JAXB binding for acao_C_campanha. The element is named url_campanha explicitly, so renaming
    // the field does not change the XML.
    @XmlElement(name = "url_campanha")
    protected String urlCampanha;
    // Only urltotem is marked required. url_campanha, coderro and msgerro may be absent, and then
    // they stay null.
    @XmlElement(required = true)
    protected String urltotem;
    protected BigInteger coderro;
    protected String msgerro;

    /**
     * Obtém o valor da propriedade urlCampanha.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUrlCampanha() {
        return urlCampanha;
    }

    /**
     * Define o valor da propriedade urlCampanha.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUrlCampanha(String value) {
        this.urlCampanha = value;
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

}
