package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de acao_A_cadastro complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acao_A_cadastro", propOrder = {

})
public class AcaoACadastro {

    // JAXB binding for acao_A_cadastro, the customer record. Every element is marked required and,
    // with the empty propOrder, may appear in any order. All values are kept as text. Nothing in
    // this class parses or checks them.
    @XmlElement(required = true)
    protected String nome;
    @XmlElement(required = true)
    protected String cartao;
    // cpf, rg and cnpj are strings, so leading zeros and any punctuation are kept exactly as
    // received.
    @XmlElement(required = true)
    protected String cpf;
    @XmlElement(required = true)
    protected String sexo;
    @XmlElement(required = true)
    protected String rg;
    @XmlElement(required = true)
    protected String cnpj;
    @XmlElement(required = true)
    protected String nomeportador;
    @XmlElement(required = true)
    protected String grupo;
    // Dates such as datanascimento, clientedesde and dataalteracao stay as strings in whatever
    // format the XML uses. Nothing here converts or validates them.
    @XmlElement(required = true)
    protected String datanascimento;
    @XmlElement(required = true)
    protected String estadocivil;
    // Phone numbers are text, so area codes, leading zeros and separators pass through unchanged.
    @XmlElement(required = true)
    protected String telresidencial;
    @XmlElement(required = true)
    protected String telcomercial;
    @XmlElement(required = true)
    protected String telcelular;
    @XmlElement(required = true)
    protected String email;
    @XmlElement(required = true)
    protected String profissao;
    @XmlElement(required = true)
    protected String clientedesde;
    @XmlElement(required = true)
    protected String tipocliente;
    @XmlElement(required = true)
    protected String endereco;
    // numero is text, so a house number that is not numeric is still accepted.
    @XmlElement(required = true)
    protected String numero;
    @XmlElement(required = true)
    protected String bairro;
    @XmlElement(required = true)
    protected String complemento;
    @XmlElement(required = true)
    protected String cidade;
    @XmlElement(required = true)
    protected String estado;
    // cep as text keeps its leading zeros.
    @XmlElement(required = true)
    protected String cep;
    @XmlElement(required = true)
    protected String cartaotitular;
    // bloqueado is text rather than a boolean. No set of allowed values is enforced here.
    @XmlElement(required = true)
    protected String bloqueado;
    @XmlElement(required = true)
    protected String motivo;
    @XmlElement(required = true)
    protected String dataalteracao;
    @XmlElement(required = true)
    protected String adesao;
    @XmlElement(required = true)
    protected String codatendente;
    // senha is held as plain element text in this object.
    @XmlElement(required = true)
    protected String senha;
    @XmlElement(required = true)
    protected String fontedados;
    // retornoGenerico, urltotem, coderro and msgerro repeat fields that also appear on the other
    // action types.
    @XmlElement(required = true)
    protected String retornoGenerico;
    @XmlElement(required = true)
    protected String urltotem;
    // BigInteger because the element is xs:integer, which has no size limit.
    @XmlElement(required = true)
    protected BigInteger coderro;
    @XmlElement(required = true)
    protected String msgerro;

    /**
     * Obtém o valor da propriedade nome.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNome() {
        return nome;
    }

    /**
     * Define o valor da propriedade nome.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNome(String value) {
        this.nome = value;
    }

    /**
     * Obtém o valor da propriedade cartao.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCartao() {
        return cartao;
    }

    /**
     * Define o valor da propriedade cartao.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCartao(String value) {
        this.cartao = value;
    }

    /**
     * Obtém o valor da propriedade cpf.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCpf() {
        return cpf;
    }

    /**
     * Define o valor da propriedade cpf.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCpf(String value) {
        this.cpf = value;
    }

    /**
     * Obtém o valor da propriedade sexo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSexo() {
        return sexo;
    }

    /**
     * Define o valor da propriedade sexo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSexo(String value) {
        this.sexo = value;
    }

    /**
     * Obtém o valor da propriedade rg.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRg() {
        return rg;
    }

    /**
     * Define o valor da propriedade rg.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRg(String value) {
        this.rg = value;
    }

    /**
     * Obtém o valor da propriedade cnpj.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCnpj() {
        return cnpj;
    }

    /**
     * Define o valor da propriedade cnpj.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCnpj(String value) {
        this.cnpj = value;
    }

    /**
     * Obtém o valor da propriedade nomeportador.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNomeportador() {
        return nomeportador;
    }

    /**
     * Define o valor da propriedade nomeportador.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNomeportador(String value) {
        this.nomeportador = value;
    }

    /**
     * Obtém o valor da propriedade grupo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGrupo() {
        return grupo;
    }

    /**
     * Define o valor da propriedade grupo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGrupo(String value) {
        this.grupo = value;
    }

    /**
     * Obtém o valor da propriedade datanascimento.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDatanascimento() {
        return datanascimento;
    }

    /**
     * Define o valor da propriedade datanascimento.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDatanascimento(String value) {
        this.datanascimento = value;
    }

    /**
     * Obtém o valor da propriedade estadocivil.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEstadocivil() {
        return estadocivil;
    }

    /**
     * Define o valor da propriedade estadocivil.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEstadocivil(String value) {
        this.estadocivil = value;
    }

    /**
     * Obtém o valor da propriedade telresidencial.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTelresidencial() {
        return telresidencial;
    }

    /**
     * Define o valor da propriedade telresidencial.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTelresidencial(String value) {
        this.telresidencial = value;
    }

    /**
     * Obtém o valor da propriedade telcomercial.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTelcomercial() {
        return telcomercial;
    }

    /**
     * Define o valor da propriedade telcomercial.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTelcomercial(String value) {
        this.telcomercial = value;
    }

    /**
     * Obtém o valor da propriedade telcelular.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTelcelular() {
        return telcelular;
    }

    /**
     * Define o valor da propriedade telcelular.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTelcelular(String value) {
        this.telcelular = value;
    }

    /**
     * Obtém o valor da propriedade email.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmail() {
        return email;
    }

    /**
     * Define o valor da propriedade email.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Obtém o valor da propriedade profissao.
     *
     * @return possible object is
     * {@link String }
     */
    public String getProfissao() {
        return profissao;
    }

    /**
     * Define o valor da propriedade profissao.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setProfissao(String value) {
        this.profissao = value;
    }

    /**
     * Obtém o valor da propriedade clientedesde.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClientedesde() {
        return clientedesde;
    }

    /**
     * Define o valor da propriedade clientedesde.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClientedesde(String value) {
        this.clientedesde = value;
    }

    /**
     * Obtém o valor da propriedade tipocliente.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTipocliente() {
        return tipocliente;
    }

    /**
     * Define o valor da propriedade tipocliente.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTipocliente(String value) {
        this.tipocliente = value;
    }

    /**
     * Obtém o valor da propriedade endereco.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEndereco() {
        return endereco;
    }

    /**
     * Define o valor da propriedade endereco.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEndereco(String value) {
        this.endereco = value;
    }

    /**
     * Obtém o valor da propriedade numero.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNumero() {
        return numero;
    }

    /**
     * Define o valor da propriedade numero.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNumero(String value) {
        this.numero = value;
    }

    /**
     * Obtém o valor da propriedade bairro.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBairro() {
        return bairro;
    }

    /**
     * Define o valor da propriedade bairro.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBairro(String value) {
        this.bairro = value;
    }

    /**
     * Obtém o valor da propriedade complemento.
     *
     * @return possible object is
     * {@link String }
     */
    public String getComplemento() {
        return complemento;
    }

    /**
     * Define o valor da propriedade complemento.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setComplemento(String value) {
        this.complemento = value;
    }

    /**
     * Obtém o valor da propriedade cidade.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCidade() {
        return cidade;
    }

    /**
     * Define o valor da propriedade cidade.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCidade(String value) {
        this.cidade = value;
    }

    /**
     * Obtém o valor da propriedade estado.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEstado() {
        return estado;
    }

    /**
     * Define o valor da propriedade estado.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEstado(String value) {
        this.estado = value;
    }

    /**
     * Obtém o valor da propriedade cep.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCep() {
        return cep;
    }

    /**
     * Define o valor da propriedade cep.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCep(String value) {
        this.cep = value;
    }

    /**
     * Obtém o valor da propriedade cartaotitular.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCartaotitular() {
        return cartaotitular;
    }

    /**
     * Define o valor da propriedade cartaotitular.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCartaotitular(String value) {
        this.cartaotitular = value;
    }

    /**
     * Obtém o valor da propriedade bloqueado.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBloqueado() {
        return bloqueado;
    }

    /**
     * Define o valor da propriedade bloqueado.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBloqueado(String value) {
        this.bloqueado = value;
    }

    /**
     * Obtém o valor da propriedade motivo.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMotivo() {
        return motivo;
    }

    /**
     * Define o valor da propriedade motivo.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMotivo(String value) {
        this.motivo = value;
    }

    /**
     * Obtém o valor da propriedade dataalteracao.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDataalteracao() {
        return dataalteracao;
    }

    /**
     * Define o valor da propriedade dataalteracao.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDataalteracao(String value) {
        this.dataalteracao = value;
    }

    /**
     * Obtém o valor da propriedade adesao.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAdesao() {
        return adesao;
    }

    /**
     * Define o valor da propriedade adesao.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAdesao(String value) {
        this.adesao = value;
    }

    /**
     * Obtém o valor da propriedade codatendente.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCodatendente() {
        return codatendente;
    }

    /**
     * Define o valor da propriedade codatendente.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCodatendente(String value) {
        this.codatendente = value;
    }

    /**
     * Obtém o valor da propriedade senha.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSenha() {
        return senha;
    }

    /**
     * Define o valor da propriedade senha.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSenha(String value) {
        this.senha = value;
    }

    /**
     * Obtém o valor da propriedade fontedados.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFontedados() {
        return fontedados;
    }

    /**
     * Define o valor da propriedade fontedados.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFontedados(String value) {
        this.fontedados = value;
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
        // Null if the element was absent. Required is not enforced while unmarshalling without
        // validation.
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
