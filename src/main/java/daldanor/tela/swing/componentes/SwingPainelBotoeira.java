package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.Componente;
import daldanor.tela.ComponenteStatus;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.swing.customizados.componentes.DaldanorPainelBotoeira;

import com.google.gson.JsonObject;

import javax.swing.JLayeredPane;

/**
 * Status component wrapping the button panel. It passes itself so the panel can refer back to this
 * component.
 */
public class SwingPainelBotoeira extends ComponenteStatus {

	private DaldanorPainelBotoeira daldanorPainelBotoeira;

	public SwingPainelBotoeira(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	public JLayeredPane getComponenteVisual() {
		return daldanorPainelBotoeira.getComponenteVisual();
	}

	@Override
	protected void criaComponente(String json) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,
				JsonObject.class);
		// Merged with the button-panel defaults before building.
		propriedades = DaldanorGson.jsonMerge(PropriedadeComponenteDefault
				.getInstance().getDaldanorPainelBotoeira(), propriedades);
		daldanorPainelBotoeira = new DaldanorPainelBotoeira(this, propriedades);
	}
}
