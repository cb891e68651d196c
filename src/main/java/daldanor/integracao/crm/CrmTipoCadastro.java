package daldanor.integracao.crm;

/**
 * Registration state of the customer in the CRM.
 */
public enum CrmTipoCadastro {
	CADASTRADO,
	CADASTRO_INCOMPLETO,
	NAO_CADASTRADO
}
