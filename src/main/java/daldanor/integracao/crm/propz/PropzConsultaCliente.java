/*
 * Response listing entries under items, each with a uuid and a list of PropzClienteItem properties
 * under properties.items.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PropzConsultaCliente extends PropzResponse {

	public class Campos {
		@SerializedName("items")
		private List<PropzClienteItem> valores = new ArrayList<>();
		public List<PropzClienteItem> getValores() {
			return valores;
		}
	}
	public class Dados {
		private String uuid;
		@SerializedName ("properties")
		private PropzConsultaCliente.Campos campos = new PropzConsultaCliente.Campos();
		public PropzConsultaCliente.Campos getCampos() {
			return campos;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getUuid() {
			return uuid;
		}
	}
	@SerializedName ("items")
	private List<PropzConsultaCliente.Dados> dados= new ArrayList<>();

	/**
	 * Because Gson can use this no-arg constructor, dados stays an empty list when the items key
	 * is absent.
	 */
	public PropzConsultaCliente() {
	}
	public List<PropzConsultaCliente.Dados> getDados() {
		return dados;
	}
}
