/*
 * Holds a JSON reply mapped by Gson: ReturnCode, Count, Message and erros. The erros key exists
 * only after ConexaoSuperC.executaRequisicao renames data keys in replies whose code exceeds 200.
 */
package daldanor.integracao.superc;

import com.google.gson.annotations.SerializedName;

public class SuperCResponse {

	@SerializedName("ReturnCode")
	private int codigoRetorno;

	@SerializedName("Count")
	private int totalRetorno;

	@SerializedName("Message")
	private String mensagem;

	/**
	 * Null when the JSON has no erros key, as in a reply whose return code is 200 or less.
	 */
	@SerializedName("erros")
	private String[] erros;

	public void setCodigoRetorno(int codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public int getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setErros(String[] erros) {
		this.erros = erros;
	}

	public String[] getErros() {
		return erros;
	}

}
