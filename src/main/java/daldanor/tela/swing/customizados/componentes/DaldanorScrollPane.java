/*
 * Scroll pane whose vertical bar uses the ScrollBarCustom look built from "barra_rolagem". The bar
 * is 18 pixels wide and scrolls 16 pixels per unit, and two methods move it by a given number of
 * pixels.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.ScrollBarCustom;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Rolagem com a barra desenhada conforme "barra_rolagem" e navegação em pixels.
 */
public class DaldanorScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public DaldanorScrollPane(Component conteudo, JsonObject propriedades) {
		super(conteudo);
		// Size, background and border are applied first; the lines below change only the vertical
		// bar.
		SwingEstiloHelper.aplicaPropriedades(this, propriedades);
		getVerticalScrollBar().setUI(new ScrollBarCustom(PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BARRA_ROLAGEM)));
		getVerticalScrollBar().setPreferredSize(new Dimension(18, 0));
		getVerticalScrollBar().setUnitIncrement(16);
	}

	public void navegaParaCima(int pixels) {
		JScrollBar barra = getVerticalScrollBar();
		// JScrollBar clamps the value to its range, so a large pixel count stops at the top or
		// bottom.
		barra.setValue(barra.getValue() - pixels);
	}

	public void navegaParaBaixo(int pixels) {
		JScrollBar barra = getVerticalScrollBar();
		barra.setValue(barra.getValue() + pixels);
	}

	/**
	 * Tira borda, fundo e barra visível, para quem envolve a rolagem aplicar o estilo por fora.
	 */
	public void zeraPropriedades() {
		setBorder(null);
		setOpaque(false);
		getViewport().setOpaque(false);
		// A zero preferred size hides the bar, while navegaParaCima and navegaParaBaixo still
		// scroll the pane.
		getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
	}
}
