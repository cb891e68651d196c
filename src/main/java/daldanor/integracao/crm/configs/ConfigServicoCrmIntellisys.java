/*
 * Splits the integration over two endpoints. Sales go to the web service at hostName on
 * portaWebService. Customer lookups go to the Retag socket at servidorRetag and portaRetag.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.integracao.crm.CrmTipo;

/**
 * Settings for CrmTipo.CRM_INTELLISYS: the web service that receives the sales, and the Retag
 * socket that answers the customer lookups.
 */
public class ConfigServicoCrmIntellisys extends ConfigServicoCrm {

	/**
	 * Length 5 fits every TCP port number up to 65535; the same holds for portaRetag.
	 */
	@MetadataField(description = "Porta do WebService", dataType = DataType.INTEGER, length = 5)
	private int portaWebService;
	/**
	 * Left empty, the Retag host falls back to the CRM address, as its description states; the
	 * port still comes from portaRetag.
	 */
	@MetadataField(description = "Servidor Retag (vazio usa o endereço do CRM)", dataType = DataType.STRING, length = 255)
	private String servidorRetag;
	@MetadataField(description = "Porta Retag", dataType = DataType.INTEGER, length = 5)
	private int portaRetag;
	@MetadataField(description = "XML no formato DaldanorL", dataType = DataType.BOOLEAN)
	private boolean xmlFormatoDaldanorL;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_INTELLISYS;
	}

	public int getPortaWebService() {
		return portaWebService;
	}

	public String getServidorRetag() {
		return servidorRetag;
	}

	public int getPortaRetag() {
		return portaRetag;
	}

	public boolean isXmlFormatoDaldanorL() {
		return xmlFormatoDaldanorL;
	}
}
