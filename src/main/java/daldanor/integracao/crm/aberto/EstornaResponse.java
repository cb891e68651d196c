package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the benefit reversal; msgTela is the message to show.
 */
public class EstornaResponse extends AbertoResponse {

	@SerializedName("message")
	private String msgTela;

	public String getMsgTela() {
		return msgTela;
	}
}
