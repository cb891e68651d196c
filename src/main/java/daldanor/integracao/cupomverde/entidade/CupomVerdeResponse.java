package daldanor.integracao.cupomverde.entidade;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the Cupom Verde service. msgErro also takes the "message" of a failed connection;
 * impressaoReduzida asks for the short printed receipt, the full one being digital.
 */
public class CupomVerdeResponse {

	@SerializedName(value = "msgErro", alternate = "message")
	private String msgErro;
	private String mensagem;
	private String qrCode;
	private String cpf;
	private boolean cupomSempreVerde;
	private boolean impressaoReduzida;

	public String getMsgErro() {
		return msgErro;
	}

	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getQrCode() {
		return qrCode;
	}

	public String getCpf() {
		return cpf;
	}

	public boolean isCupomSempreVerde() {
		return cupomSempreVerde;
	}

	public boolean isImpressaoReduzida() {
		return impressaoReduzida;
	}
}
