package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.Componente;
import daldanor.tela.MenuCategoriaMercadoria;
import daldanor.tela.swing.customizados.componentes.DaldanorMenuCategoriaMercadoria;

import com.google.gson.JsonObject;

import javax.swing.JPanel;

/**
 * Wraps the category menu. Unlike the other components, its properties are not merged with
 * defaults.
 */
public class SwingMenuCategoriaMercadoria extends MenuCategoriaMercadoria {

	private DaldanorMenuCategoriaMercadoria navegacaoMercadoria;

	public SwingMenuCategoriaMercadoria(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	protected void criaComponente(String json) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,
				JsonObject.class);
		navegacaoMercadoria = new DaldanorMenuCategoriaMercadoria(propriedades);
	}

	@Override
	public JPanel getComponenteVisual() {
		return navegacaoMercadoria.getPainelPrincipal();
	}

	@Override
	public void resetaNivelMenuMercadoria() {
		// Delegates the level reset to the wrapped menu.
		navegacaoMercadoria.resetaNivelMercadoria();
	}
}
