/*
 * Persisted bean with the configuration of a S@T device. It holds the description and model, the
 * activation code and AC signature, the software house CNPJ, the layout version, and the host and
 * port. No value is derived or checked here.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * S@T device. hostName and porta point to a remote S@T service when the device is not local.
 */
public class Sat extends Entity<Integer> {
	private static final long serialVersionUID = 2009951776492342013L;

	private String descricao;
	private ModeloSat modelo;
	private String codigoAtivacao;
	private String assinaturaAC;
	private String cnpjSoftwareHouse;
	/**
	 * The layout version is held as a number, not as text.
	 */
	private double versaoLeiaute;
	/**
	 * Only data here; nothing in this class decides whether the device is local or remote.
	 */
	private String hostName;
	/**
	 * Left at 0 when never set, as the int default.
	 */
	private int porta;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public ModeloSat getModelo() {
		return modelo;
	}

	public void setModelo(ModeloSat modelo) {
		this.modelo = modelo;
	}

	public String getCodigoAtivacao() {
		return codigoAtivacao;
	}

	public void setCodigoAtivacao(String codigoAtivacao) {
		this.codigoAtivacao = codigoAtivacao;
	}

	public String getAssinaturaAC() {
		return assinaturaAC;
	}

	public void setAssinaturaAC(String assinaturaAC) {
		this.assinaturaAC = assinaturaAC;
	}

	public String getCnpjSoftwareHouse() {
		return cnpjSoftwareHouse;
	}

	public void setCnpjSoftwareHouse(String cnpjSoftwareHouse) {
		this.cnpjSoftwareHouse = cnpjSoftwareHouse;
	}

	public double getVersaoLeiaute() {
		return versaoLeiaute;
	}

	public void setVersaoLeiaute(double versaoLeiaute) {
		this.versaoLeiaute = versaoLeiaute;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPorta() {
		return porta;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}
}
