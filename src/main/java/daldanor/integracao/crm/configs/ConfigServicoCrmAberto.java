/*
 * Adds two things to the shared CRM settings: the password that goes with usuario for Basic
 * authentication, and the CNPJ that identifies the store to the CRM. getCrmTipo returns
 * CRM_ABERTO.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_ABERTO: Basic authentication (usuario/senha) and the store CNPJ the
 * CRM knows the store by.
 */
public class ConfigServicoCrmAberto extends ConfigServicoCrm {

	@MetadataField(description = "Senha", dataType = DataType.STRING, length = 50, details = @MetadataFieldDetails(password = true))
	private String senha;
	/**
	 * Length 14 fits the fourteen digits of a CNPJ written without punctuation.
	 */
	@MetadataField(description = "CNPJ da loja no CRM", dataType = DataType.STRING, length = 14)
	private String cnpjLoja;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_ABERTO;
	}

	public String getSenha() {
		return senha;
	}

	public String getCnpjLoja() {
		return cnpjLoja;
	}
}
