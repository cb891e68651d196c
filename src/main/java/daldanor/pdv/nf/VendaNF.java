/*
 * Carries one sale between the PDV and the NF-e / NFC-e service as a serializable bean wrapped in
 * DaldanorNF for each call. Every field has a plain getter and setter with no checks, and the
 * sale's fiscal records travel with it in fiscais.
 */
package daldanor.pdv.nf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sale as sent to the NF-e / NFC-e service, with its fiscal records. The service answers the
 * CSC and its id (for the contingency QR code) and the NF Premiada code when there is one.
 */
public class VendaNF implements Serializable {

	/**
	 * Kept fixed so a sale serialized on one side can be read on the other; changing it makes a
	 * peer holding the other value fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 8093270245563620367L;

	/**
	 * Boxed, so a sale can carry no id at all, unlike coo and codigoPdv, which default to 0.
	 */
	private Long id;
	private int coo;
	private Date dataHora;
	private double valorLiquido;
	private VendaSituacaoNF situacao;
	private int codigoPdv;
	private String cnpjLoja;
	/** State abbreviation, "SP". */
	private String uf;
	/**
	 * Starts as an empty list. getFiscais hands out this same list, so records added through it
	 * belong to the sale. setFiscais keeps the caller's list rather than a copy, and can set it to
	 * null.
	 */
	private List<VendaSatNfceNF> fiscais = new ArrayList<>();
	private String idTokenCSC;
	private String csc;
	private String nfPremiada;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public VendaSituacaoNF getSituacao() {
		return situacao;
	}

	public void setSituacao(VendaSituacaoNF situacao) {
		this.situacao = situacao;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getCnpjLoja() {
		return cnpjLoja;
	}

	public void setCnpjLoja(String cnpjLoja) {
		this.cnpjLoja = cnpjLoja;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public List<VendaSatNfceNF> getFiscais() {
		return fiscais;
	}

	public void setFiscais(List<VendaSatNfceNF> fiscais) {
		this.fiscais = fiscais;
	}

	public String getIdTokenCSC() {
		return idTokenCSC;
	}

	public void setIdTokenCSC(String idTokenCSC) {
		this.idTokenCSC = idTokenCSC;
	}

	public String getCsc() {
		return csc;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public String getNFPremiada() {
		return nfPremiada;
	}

	public void setNFPremiada(String nfPremiada) {
		this.nfPremiada = nfPremiada;
	}
}
