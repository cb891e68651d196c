package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_MERCA_FACIL. Version 1 selects the v1 API, any other value the v2 API.
 */
public class ConfigServicoCrmMercaFacil extends ConfigServicoCrm {

	@MetadataField(description = "Versão da API (1 ou 2)", dataType = DataType.INTEGER, length = 1, defaultValue = "2")
	private int versaoMercafacil;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_MERCA_FACIL;
	}

	public int getVersaoMercafacil() {
		return versaoMercafacil;
	}
}
