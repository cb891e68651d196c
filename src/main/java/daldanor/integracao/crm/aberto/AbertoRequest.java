/*
 * Base Gson payload for CRM calls, carrying partnerTransactionId, merchantId and
 * merchantTransactionId under local field names. Subclasses such as AplicaRequest add their fields
 * to the same JSON object.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

public class AbertoRequest {

    /**
     * SerializedName fixes the JSON key, so renaming the Java field does not change the wire
     * format.
     */
    @SerializedName(value = "partnerTransactionId")
    private String nsuTransacao;

    @SerializedName(value = "merchantId")
    private String cnpjLoja;

	@SerializedName(value = "merchantTransactionId")
	private String chavaTransacao;

	public AbertoRequest() {

	}

	public void setNsuTransacao(String nsuTransacao) {
		this.nsuTransacao = nsuTransacao;
	}
	
	/**
	 * Only cnpjLoja has a getter; the other two fields can only be set from outside.
	 */
	public String getCnpjLoja() {
		return cnpjLoja;
	}

	public void setCnpjLoja(String cnpjLoja) {
		this.cnpjLoja = cnpjLoja;
	}

	public void setChavaTransacao(String chavaTransacao) {
		this.chavaTransacao = chavaTransacao;
	}
}
