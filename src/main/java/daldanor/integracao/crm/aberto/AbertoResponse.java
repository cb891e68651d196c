package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Classe com campo que será preenchido para qualquer requisição feita
 */
public class AbertoResponse
{
	/**
	 * Campo para verificar o status da requisição feita, ele tem como resposta
	 * quais os status de aprovação de cada requisição
	 */
	@SerializedName(value = "statusCode")
	private int codigoResposta;

	/**
	 * Campo referente a resposta da requisição do tipo outbound, com ele podemos
	 * verificar qual foi a resposta que foi dada aquela requisição
	 */
	@SerializedName(value = "transactionId")
	private String idRetorno;

	/**
	 * Uses the same JSON keys as AbertoRequest for partnerTransactionId, merchantId and
	 * merchantTransactionId.
	 */
	@SerializedName(value = "partnerTransactionId")
	private String nroCupom;

	@SerializedName(value = "merchantId")
	private String cnpjLoja;

	@SerializedName(value = "merchantTransactionId")
	private String codigoLojaCrm;

	/**
	 * Tipo de informação sobre o retorno
	 */
	@SerializedName(value = "returnStatusId")
	private int statusRetorno;

	/**
	 * Gives 0 when statusCode is absent from the JSON, because Gson leaves the int at its default.
	 */
	public int getCodigoResposta()
	{
		return codigoResposta;
	}

	public String getIdRetorno()
	{
		return idRetorno;
	}
}
