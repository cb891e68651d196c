/*
 * Request body that carries a list of customer property items under properties.items, keeping its
 * session id out of the JSON.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PropzCadastroCliente extends  PropzRequest {

	@SerializedName("properties")
	private PropzCadastroCliente.Campos campos;
	/**
	 * Overriding setUuid stores the id in this transient field, which Gson skips, so the parent's
	 * sessionId is never filled through this class.
	 */
	private transient String uuid;
	public class Campos {
		@SerializedName("items")
		private List<PropzClienteItem> valores = new ArrayList<>();
		public List<PropzClienteItem> getValores() {
			return valores;
		}
	}

	public void setCampos(PropzCadastroCliente.Campos campos) {
		this.campos = campos;
	}

	public PropzCadastroCliente.Campos getCampos() {
		return campos;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
