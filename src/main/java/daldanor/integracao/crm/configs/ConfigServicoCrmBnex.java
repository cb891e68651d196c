/*
 * Adds the Bnex-specific settings to the shared ones. The company code is used for customer
 * identification; a second address serves the customer data service. The pre-registration needs
 * its own address, token and classification id.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_BNEX. hostName is the sales web service; the customer data service and
 * the pre-registration have their own addresses.
 */
public class ConfigServicoCrmBnex extends ConfigServicoCrm {

	/**
	 * The value that BnexService.consultaCliente takes as codigoEmpresa.
	 */
	@MetadataField(description = "Código da empresa", dataType = DataType.STRING, length = 20)
	private String codigoEmpresa;
	/**
	 * BnexService builds its customer data client only for a non-empty address. Left blank,
	 * temUrlServidorObtemDadosCliente reports false, and obtemDadosCliente must not be called.
	 */
	@MetadataField(description = "Endereço do serviço de dados do cliente", dataType = DataType.STRING, length = 255)
	private String hostNameConsultaCliente;
	@MetadataField(description = "Endereço do pré-cadastro", dataType = DataType.STRING, length = 255)
	private String hostNamePreCadastro;
	/**
	 * Token and classification have the same meaning as the token and idclassificacao fields of
	 * BnexCadastroRequest.
	 */
	@MetadataField(description = "Token do pré-cadastro", dataType = DataType.STRING, length = 255, details = @MetadataFieldDetails(password = true))
	private String tokenPreCadastro;
	@MetadataField(description = "Classificação do cliente no pré-cadastro", dataType = DataType.INTEGER, length = 9)
	private int idClassificacao;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_BNEX;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public String getHostNameConsultaCliente() {
		return hostNameConsultaCliente;
	}

	public String getHostNamePreCadastro() {
		return hostNamePreCadastro;
	}

	public String getTokenPreCadastro() {
		return tokenPreCadastro;
	}

	public int getIdClassificacao() {
		return idClassificacao;
	}
}
