/*
 * Carries the customer pre-registration, with Gson writing each field under its SerializedName
 * key. Renaming a Java field therefore keeps the wire names; classificacao, for example, still
 * goes out as idclassificacao.
 */
package daldanor.integracao.crm.bnex;

import com.google.gson.annotations.SerializedName;

/**
 * Customer pre-registration (JSON).
 */
public class BnexCadastroRequest {

	@SerializedName("token")
	private String token;
	@SerializedName("celular")
	private String celular;
	@SerializedName("idclassificacao")
	private int classificacao;
	@SerializedName("cpfcnpj")
	private String cpfCnpj;

	public void setToken(String token) {
		this.token = token;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public void setClassificacao(int classificacao) {
		this.classificacao = classificacao;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}
}
