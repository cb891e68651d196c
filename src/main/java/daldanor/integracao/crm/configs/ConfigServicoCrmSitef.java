package daldanor.integracao.crm.configs;

import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_SITEF: only the common CRM settings.
 */
public class ConfigServicoCrmSitef extends ConfigServicoCrm {

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_SITEF;
	}
}
