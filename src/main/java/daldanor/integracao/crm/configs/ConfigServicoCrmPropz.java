package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_PROPZ: Basic authentication and the company code that prefixes every
 * address.
 */
public class ConfigServicoCrmPropz extends ConfigServicoCrm {

	@MetadataField(description = "Senha", dataType = DataType.STRING, length = 50, details = @MetadataFieldDetails(password = true))
	private String senha;
	@MetadataField(description = "Código da empresa", dataType = DataType.STRING, length = 20)
	private String codigoEmpresa;
	@MetadataField(description = "Mensagem de cartão disponível", dataType = DataType.STRING, length = 120)
	private String mensagemCartaoDisponivel;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_PROPZ;
	}

	/**
	 * Ready when host name, user, password and company code are all filled in.
	 */
	public boolean isConfigurado() {
		return !StringUtil.nullOrEmpty(getHostName(), getUsuario(), senha, codigoEmpresa);
	}

	public String getSenha() {
		return senha;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public String getMensagemCartaoDisponivel() {
		return mensagemCartaoDisponivel;
	}
}
