/*
 * Base of request bodies; setUuid fills the value written under the sessionId key.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public abstract class PropzRequest {
	@SerializedName ("sessionId")
	private String uuid;
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
