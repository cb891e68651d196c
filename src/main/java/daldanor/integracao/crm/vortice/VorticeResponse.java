package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every CRM answer carries. codigoRetorno follows the HTTP codes (200 ok, 400 invalid, 404
 * not found), except in the price lookup, where 0 is success. "message" is also read into
 * mensagemRetorno, so the text of a failed connection reaches the caller.
 */
public class VorticeResponse {

	private int codigoRetorno;
	@SerializedName(value = "mensagemRetorno", alternate = "message")
	String mensagemRetorno;
	private String detalheRetorno;

	public int getCodigoRetorno() {
		return codigoRetorno;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public String getDetalheRetorno() {
		return detalheRetorno;
	}
}
