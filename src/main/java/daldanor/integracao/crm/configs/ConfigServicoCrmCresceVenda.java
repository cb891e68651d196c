/*
 * Adds only the password to the shared settings. The web service address and user come from
 * hostName and usuario in ConfigServicoCrm, and getCrmTipo returns CRM_CRESCE_VENDAS.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_CRESCE_VENDAS: address, user and password of the CRM web service.
 */
public class ConfigServicoCrmCresceVenda extends ConfigServicoCrm {

	@MetadataField(description = "Senha", dataType = DataType.STRING, length = 50, details = @MetadataFieldDetails(password = true))
	private String senha;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_CRESCE_VENDAS;
	}

	public String getSenha() {
		return senha;
	}
}
