/*
 * One named customer property in the Propz JSON: its name, its value carried as a string, its
 * dataType label and a visibility level. Setters and getters expose each field for building or
 * reading property lists.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzClienteItem {
	private String uuid;
	@SerializedName ("name")
	private String nomeCampo;
	@SerializedName ("stringValue")
	private String valorCampo;
	@SerializedName ("dataType")
	private String tipoCampo;
	@SerializedName ("securityLevel")
	private PropzClienteItem.SecurityLevel securityLevel;

	/**
	 * Gson writes the constant name, so the JSON carries FRIEND or PRIVATE.
	 */
	public enum SecurityLevel {
		FRIEND, PRIVATE
	}

	public PropzClienteItem() {
	}

	public String getNomeCampo() {
		return nomeCampo;
	}

	public String getValorCampo() {
		return valorCampo;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setNomeCampo(String nomeCampo) {
		this.nomeCampo = nomeCampo;
	}

	public void setValorCampo(String valorCampo) {
		this.valorCampo = valorCampo;
	}

	public void setTipoCampo(String tipoCampo) {
		this.tipoCampo = tipoCampo;
	}

	public String getTipoCampo() {
		return tipoCampo;
	}

	public void setSecurityLevel(PropzClienteItem.SecurityLevel securityLevel) {
		this.securityLevel = securityLevel;
	}

	public PropzClienteItem.SecurityLevel getSecurityLevel() {
		return securityLevel;
	}
}
