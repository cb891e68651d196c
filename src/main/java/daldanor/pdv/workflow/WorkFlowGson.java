package daldanor.pdv.workflow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson dos pacotes trocados com os serviços de WorkFlow: JSON simples, com números como números e
 * datas no formato dd/MM/yyyy HH:mm:ss.
 */
public class WorkFlowGson {

	private static final Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create();

	public static Gson getGson() {
		return gson;
	}
}
