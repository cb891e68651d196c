package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Participant status request: the customer document and the promotion and segment it is checked
 * against.
 */
public class ClienteRequest extends AbertoRequest {

	@SerializedName("document")
	private String cpfCnpj;
	@SerializedName("promotionId")
	private String idPromocao;
	@SerializedName("segmentId")
	private String idSegmento;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setIdPromocao(String idPromocao) {
		this.idPromocao = idPromocao;
	}

	public void setIdSegmento(String idSegmento) {
		this.idSegmento = idSegmento;
	}
}
