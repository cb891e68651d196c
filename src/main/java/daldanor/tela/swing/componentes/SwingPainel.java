package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.tela.Componente;
import daldanor.tela.Painel;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorEditText;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Panel built from JSON. Hiding a panel marked as a form clears its edit fields.
 */
public class SwingPainel extends Painel {

	private DaldanorPainel painel;

	public SwingPainel(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	protected void criaComponente(String json) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,
				JsonObject.class);
		String visivelQuando = PdvJsonUtil.getJsonString(propriedades,
				TipoPropriedades.VISIVEL_QUANDO);
		// The status in VISIVEL_QUANDO is stored upper-cased in the screen's list of panel
		// statuses.
		if (!StringUtil.nullOrEmpty(visivelQuando)) {
			Tela.get().getStatusPaineisCriados()
					.add(visivelQuando.toUpperCase());
		}
		painel = new DaldanorPainel(propriedades);
		retornaComEsc = PdvJsonUtil.getJsonBoolean(propriedades,
				TipoPropriedades.RETORNA_COM_ESC);
		formulario = PdvJsonUtil.getJsonBooleanString(propriedades,
				TipoPropriedades.FORMULARIO);
	}

	@Override
	public JLayeredPane getComponenteVisual() {
		return painel;
	}

	@Override
	protected void setVisivel(boolean valor) {
		super.setVisivel(valor);
		// Hiding a form clears its fields and errors and drops the current data-entry component.
		// Showing it again does nothing extra.
		if (!valor && formulario) {
			limpaCampos(getComponenteVisual());
			Tela.get().setComponenteEntradaDadoAtual(null);
		}
	}

	/**
	 * Descends only into JPanel children. Edit texts inside other container types are not cleared.
	 */
	private void limpaCampos(JComponent component) {
		for (Component c : component.getComponents()) {
			if (c instanceof DaldanorEditText) {
				DaldanorEditText e = (DaldanorEditText) c;
				e.setTexto("");
				e.limpaErro();
			} else if (c instanceof JPanel) {
				limpaCampos((JComponent) c);
			}
		}
	}
}
