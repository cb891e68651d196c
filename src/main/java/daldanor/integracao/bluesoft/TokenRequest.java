package daldanor.integracao.bluesoft;

import java.time.LocalDateTime;

/**
 * OAuth2 token answered by the BlueSoft API. incio is when it was received (when Gson built it);
 * it is transient, so it is never read from or written to JSON.
 */
public class TokenRequest {

	private String access_token;
	private Integer expires_in;
	private transient LocalDateTime incio = LocalDateTime.now();

	public String getAccess_token() {
		return access_token;
	}

	public Integer getExpires_in() {
		return expires_in;
	}

	public LocalDateTime getIncio() {
		return incio;
	}
}
