package daldanor.tela;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.dispositivos.Display;
import daldanor.tela.propriedades.DisplayPropriedades;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;

/**
 * Tela montada a partir do leiaute JSON: {"global": {...}, "filhos": [frames]}. Cada componente
 * tem "tipo" (ver getTipoPdvComponente) e pode ter "filhos".
 */
public abstract class DaldanorPdvTela extends Tela {

	protected DaldanorPdvTela(String leiaute) {
		instance = this;
		JsonObject json = DaldanorGson.getGson().fromJson(leiaute, JsonObject.class);
		EstiloHelper.getInstance().aplicaPropriedadesGlobal(PdvJsonUtil.getJsonObject(json, TipoPropriedades.GLOBAL));
		criaComponentes(null, PdvJsonUtil.getJsonArray(json, TipoPropriedades.FILHOS).toString());
		atualizaControlesStatus();
	}

	protected abstract TipoPdvComponente getTipoPdvComponente(String tipo);

	/** Cria os componentes do array JSON, e seus filhos, dentro do pai. */
	protected void criaComponentes(Componente pai, String jsonArray) {
		criaFilhos(pai, DaldanorGson.getGson().fromJson(jsonArray, JsonArray.class));
	}

	private void criaFilhos(Componente pai, JsonArray filhos) {
		for (JsonElement e : filhos) {
			JsonObject prop = e.getAsJsonObject();
			String tipo = PdvJsonUtil.getJsonString(prop, TipoPropriedades.TIPO);
			TipoPdvComponente tipoComponente = getTipoPdvComponente(tipo);
			if (tipoComponente == null) {
				throw new EnvironmentException("Tipo de componente desconhecido no leiaute de tela: " + tipo);
			}
			Componente c;
			try {
				c = (Componente) tipoComponente.getClazz().getConstructor(Componente.class, String.class).newInstance(pai, prop.toString());
			} catch (InvocationTargetException ex) {
				if (ex.getCause() instanceof RuntimeException) {
					throw (RuntimeException) ex.getCause();
				}
				throw new ApplicationException(ex.getCause());
			} catch (ReflectiveOperationException ex) {
				throw new ApplicationException(ex);
			}
			criaFilhos(c, PdvJsonUtil.getJsonArray(prop, TipoPropriedades.FILHOS));
		}
	}

	/** Primeiro frame do monitor do operador. */
	public Frame getFrameOperador() {
		for (Frame f : getTelasCriadas()) {
			if (f.tipoMonitor == TipoMonitor.OPERADOR) {
				return f;
			}
		}
		return getTelasCriadas().isEmpty() ? null : getTelasCriadas().get(0);
	}

	/**
	 * Cria o display da tela, com as colunas do texto DISPLAY (ou do leiaute global), e o liga aos
	 * textos DISPLAY e ao diálogo de entrada de dados.
	 */
	protected void iniciaDisplay() {
		int colunas = DisplayPropriedades.getInstance().getQtdeColunas();
		for (Texto t : componentes(Texto.class)) {
			if (t.getSistema() == ComponenteSistema.DISPLAY && t.getQtdeColunas() > 0) {
				colunas = t.getQtdeColunas();
				break;
			}
		}
		display = new Display();
		display.setQtdeColunas(colunas);
		display.setChange(this::atualizaDisplay);
		DlgEntradaDado.display = display;
	}
}
