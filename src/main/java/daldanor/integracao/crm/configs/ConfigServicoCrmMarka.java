/*
 * Adds three things to the shared settings: the password, and the two codes by which the CRM
 * identifies the company and the store. hostName and usuario come from ConfigServicoCrm.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_MARKA: hostName is the address of the Fidelidade SOAP service.
 */
public class ConfigServicoCrmMarka extends ConfigServicoCrm {

	@MetadataField(description = "Senha", dataType = DataType.STRING, length = 50, details = @MetadataFieldDetails(password = true))
	private String senha;
	/**
	 * Kept as text of up to 20 characters, as codigoFilial is, so codes with leading zeros keep
	 * them.
	 */
	@MetadataField(description = "Código do cliente (empresa) no CRM", dataType = DataType.STRING, length = 20)
	private String codigoEmpresa;
	@MetadataField(description = "Código da loja (filial) no CRM", dataType = DataType.STRING, length = 20)
	private String codigoFilial;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_MARKA;
	}

	public String getSenha() {
		return senha;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}
}
