package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Participant status answer. statusRetorno 0 means the customer is not taking part; msgRetorno
 * carries the raw body when it could not be read.
 */
public class ClienteResponse extends AbertoResponse {

	@SerializedName("participantStatusId")
	private int statusRetorno;
	@SerializedName("message")
	private String msgRetorno;

	public String getMsgRetorno() {
		return msgRetorno;
	}

	public void setMsgRetorno(String msgRetorno) {
		this.msgRetorno = msgRetorno;
	}

	public int getStatusRetorno() {
		return statusRetorno;
	}
}
