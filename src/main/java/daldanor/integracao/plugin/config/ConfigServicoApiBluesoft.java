/*
 * Holds the connection and payment settings of one ERP integration service as persistable fields:
 * an API base URL, a client ID and secret, three groups of finalizadoras, and a keyword. Each
 * field carries MetadataField metadata (description, string type, length 512), and Lombok
 * generates its getter and setter.
 */
package daldanor.integracao.plugin.config;

import daldanor.common.persistance.MetadataField;
import daldanor.entidades.servicos.ConfigServicoIntErpBase;
import lombok.Getter;
import lombok.Setter;

public class ConfigServicoApiBluesoft extends ConfigServicoIntErpBase {
	@Getter
	@Setter
    @MetadataField(description = "URL Base da API", dataType = MetadataField.DataType.STRING, length = 512)
    private String hostName;

	@Getter
	@Setter
    @MetadataField(description = "Client ID", dataType = MetadataField.DataType.STRING, length = 512)
    private String clientId;

	@Getter
	@Setter
    @MetadataField(description = "Client Secret", dataType = MetadataField.DataType.STRING, length = 512)
    private String clientSecret;

	/**
	 * Plural in name but typed as a single string of at most 512 characters, so every finalizadora
	 * in the group must fit into one value; the same holds for the two fields below.
	 */
	@Getter
	@Setter
    @MetadataField(description = "Finalizadora(s) Voucher Crédito", dataType = MetadataField.DataType.STRING, length = 512)
    private String finalizadorasVoucherCredito;

	@Getter
	@Setter
    @MetadataField(description = "Finalizadora(s) Convênio", dataType = MetadataField.DataType.STRING, length = 512)
    private String finalizadorasConvenio;

	@Getter
	@Setter
    @MetadataField(description = "Finalizadora(s) Controla Limite", dataType = MetadataField.DataType.STRING, length = 512)
    private String finalizadorasControlaLimite;

	@Getter
	@Setter
    @MetadataField(description = "Palavra Chave definida no ERP Bluesoft", dataType = MetadataField.DataType.STRING, length = 512)
    private String palavraChave;
}
