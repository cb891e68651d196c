package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;

/**
 * Access control service: the address of its API and the token that authenticates the PDV.
 */
public class ConfigServicoLetmein {

	@MetadataField(description = "URL", dataType = DataType.STRING, length = 255)
	private String url;

	@MetadataField(description = "Token", dataType = DataType.STRING, length = 255, details = @MetadataFieldDetails(password = true))
	private String token;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
