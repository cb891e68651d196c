/*
 * Serializable bean with a getter and setter per tax field, shown in the API schema as
 * DadosFiscais; it stores values as given and computes nothing itself.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * Tax data of a sold item, as computed when the item was registered.
 */
@Schema(name = "DadosFiscais")
public class DadosFiscaisInt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as text; nothing here checks its length against the schema title.
	 */
	@Schema(description = "NCM da mercadoria", title = "T(8)")
	private String ncm;

	@Schema(description = "CEST da mercadoria", title = "T(7)")
	private String cest;

	/**
	 * Primitive int, so an item without a CFOP reads as 0.
	 */
	@Schema(description = "CFOP da operação", title = "N(4)")
	private int cfop;

	/**
	 * Kept as text, so a code with a leading zero keeps it, which an int would drop.
	 */
	@Schema(description = "CST/CSOSN do ICMS", title = "T(3)")
	private String cstIcms;

	/**
	 * Rates and amounts are plain doubles stored as given; no rounding or range check happens
	 * here.
	 */
	@Schema(description = "Alíquota do ICMS", title = "N(5,2)")
	private double aliquotaIcms;

	@Schema(description = "Valor do ICMS", title = "N(15,2)")
	private double valorIcms;

	/**
	 * One code is shared by PIS and COFINS, while each has its own rate below.
	 */
	@Schema(description = "CST do PIS/COFINS", title = "T(2)")
	private String cstPisCofins;

	@Schema(description = "Alíquota do PIS", title = "N(5,2)")
	private double aliquotaPis;

	@Schema(description = "Alíquota do COFINS", title = "N(5,2)")
	private double aliquotaCofins;

	/**
	 * A single approximate total for the item's taxes, set on its own; nothing here sums the
	 * per-tax values into it.
	 */
	@Schema(description = "Valor aproximado dos tributos (lei da transparência)", title = "N(15,2)")
	private double valorTributosAproximado;

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public int getCfop() {
		return cfop;
	}

	public void setCfop(int cfop) {
		this.cfop = cfop;
	}

	public String getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(String cstIcms) {
		this.cstIcms = cstIcms;
	}

	public double getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(double aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public double getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(double valorIcms) {
		this.valorIcms = valorIcms;
	}

	public String getCstPisCofins() {
		return cstPisCofins;
	}

	public void setCstPisCofins(String cstPisCofins) {
		this.cstPisCofins = cstPisCofins;
	}

	public double getAliquotaPis() {
		return aliquotaPis;
	}

	public void setAliquotaPis(double aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	public double getAliquotaCofins() {
		return aliquotaCofins;
	}

	public void setAliquotaCofins(double aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	public double getValorTributosAproximado() {
		return valorTributosAproximado;
	}

	public void setValorTributosAproximado(double valorTributosAproximado) {
		this.valorTributosAproximado = valorTributosAproximado;
	}
}
