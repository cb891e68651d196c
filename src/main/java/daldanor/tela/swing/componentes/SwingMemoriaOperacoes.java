package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.Componente;
import daldanor.tela.MemoriaOperacoes;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.swing.customizados.componentes.DaldanorTextArea;

import com.google.gson.JsonObject;

/**
 * Text area that accumulates operation lines until cleared.
 */
public class SwingMemoriaOperacoes extends MemoriaOperacoes {

	private DaldanorTextArea daldanorTextArea;

	public SwingMemoriaOperacoes(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	public void adicionaLinha(String linha) {
		// A newline is always prepended, so after limpa the first line is preceded by an empty
		// one.
		daldanorTextArea.setText(daldanorTextArea.getText() + "\n" + linha);
	}

	@Override
	public void limpa() {
		daldanorTextArea.setText("");
	}

	@Override
	protected void criaComponente(String json) {
		JsonObject props = DaldanorGson.getGson().fromJson(json, JsonObject.class);
		// The component's JSON properties are merged with the operation-memory defaults.
		props = DaldanorGson.jsonMerge(PropriedadeComponenteDefault.getInstance()
				.getDaldanorMemoriaOperacao(), props);
		daldanorTextArea = new DaldanorTextArea(props);
	}

	@Override
	public DaldanorTextArea getComponenteVisual() {
		return daldanorTextArea;
	}
}
