package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the benefit confirmation; erro is the message of a refused one (statusCode 422).
 */
public class ConfirmaResponse extends AbertoResponse {

	@SerializedName("message")
	private String erro;

	public String getErro() {
		return erro;
	}
}
