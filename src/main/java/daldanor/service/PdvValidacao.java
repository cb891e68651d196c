package daldanor.service;

import java.io.Serializable;

/**
 * Identification sent with every Pdv Server request, checked by the server against its own
 * registry of store, PDV and GUID.
 */
public class PdvValidacao implements Serializable {

	private static final long serialVersionUID = 1L;

	private int codigoLoja;
	private int codigoPdv;
	private String guid;

	public PdvValidacao() {
	}

	public PdvValidacao(int codigoLoja, int codigoPdv, String guid) {
		this.codigoLoja = codigoLoja;
		this.codigoPdv = codigoPdv;
		this.guid = guid;
	}

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
