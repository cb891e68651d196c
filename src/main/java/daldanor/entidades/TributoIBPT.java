/*
 * Persisted IBPT row keyed by state, NCM and EX TIPI code, with a taxation type. It holds four
 * approximate rates in percent: federal for national goods, federal for imported goods, state and
 * municipal.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Approximate tax rates (percent) of an NCM in a state.
 */
public class TributoIBPT extends Entity<Integer> {
	private static final long serialVersionUID = 8606986518227412831L;

	private Uf uf;
	private String ncm;
	/**
	 * Kept as text, so leading zeros are preserved.
	 */
	private String extipi;
	private TipoTributacaoIBPT tipo;
	/**
	 * As a percentage, a rate of 10 on a value of 50.00 means 5.00; that product is not computed
	 * in this class.
	 */
	private double nacionalFederal;
	private double importadosFederal;
	private double estadual;
	private double municipal;

	public Uf getUf() {
		return uf;
	}

	public void setUf(Uf uf) {
		this.uf = uf;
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

	public TipoTributacaoIBPT getTipo() {
		return tipo;
	}

	public void setTipo(TipoTributacaoIBPT tipo) {
		this.tipo = tipo;
	}

	public double getNacionalFederal() {
		return nacionalFederal;
	}

	public void setNacionalFederal(double nacionalFederal) {
		this.nacionalFederal = nacionalFederal;
	}

	public double getImportadosFederal() {
		return importadosFederal;
	}

	public void setImportadosFederal(double importadosFederal) {
		this.importadosFederal = importadosFederal;
	}

	public double getEstadual() {
		return estadual;
	}

	public void setEstadual(double estadual) {
		this.estadual = estadual;
	}

	public double getMunicipal() {
		return municipal;
	}

	public void setMunicipal(double municipal) {
		this.municipal = municipal;
	}
}
