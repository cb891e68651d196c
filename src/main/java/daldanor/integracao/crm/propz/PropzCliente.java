package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

/**
 * Customer as the CRM identifies it: the document and the mobile phone.
 */
public class PropzCliente {

	@SerializedName("customerId")
	private String cpf;
	@SerializedName("mobilePhone")
	private String celular;

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}
}
