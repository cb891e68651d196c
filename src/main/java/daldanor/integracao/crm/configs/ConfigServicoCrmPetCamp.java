package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_PET_CAMP. The vouchers and customers are read straight from the
 * PetCamp database: hostName is its JDBC URL, usuario and senha its login. The vouchers are typed in
 * as cupomDesconto sets (WorkFlowCRMService reads it and msgCoupomDesconto from this class).
 */
public class ConfigServicoCrmPetCamp extends ConfigServicoCrm {

	@MetadataField(description = "Senha", dataType = DataType.STRING, length = 50, details = @MetadataFieldDetails(password = true))
	private String senha;
	@MetadataField(description = "Tipo entrada cupom desconto", dataType = DataType.ENUM, details = @MetadataFieldDetails(enumType = "CrmTipoCupomDesconto"))
	private CrmTipoCupomDesconto cupomDesconto;
	@MetadataField(description = "Mensagem para cupom de desconto", dataType = DataType.STRING, length = 50)
	private String msgCoupomDesconto;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_PET_CAMP;
	}

	public String getSenha() {
		return senha;
	}
}
