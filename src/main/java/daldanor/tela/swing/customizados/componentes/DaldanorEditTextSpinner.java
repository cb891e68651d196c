/*
 * Adds a "-" button on the left and a "+" button on the right of the text field; each click parses
 * the current text, adds its step and writes back the result, with a lower bound of 1.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Campo inteiro com botões "-" e "+"; o valor não fica abaixo de 1.
 */
public class DaldanorEditTextSpinner extends DaldanorEditText {

	private static final long serialVersionUID = 1L;

	public DaldanorEditTextSpinner(JsonObject propriedades) {
		super(propriedades);
		JsonObject estiloBotao = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO);
		add(criaBotao(estiloBotao, "-", -1), BorderLayout.WEST);
		add(criaBotao(estiloBotao, "+", 1), BorderLayout.EAST);
	}

	private DaldanorButton criaBotao(JsonObject estilo, String texto, int incremento) {
		DaldanorButton botao = new DaldanorButton(estilo);
		botao.setText(texto);
		// Not focusable, so pressing a button leaves keyboard focus in the text field.
		botao.setFocusable(false);
		// Fixes the width at 60 and keeps the height the style gives.
		botao.setPreferredSize(new Dimension(60, botao.getPreferredSize().height));
		botao.addActionListener(e -> altera(incremento));
		return botao;
	}

	private void altera(int incremento) {
		int valor;
		try {
			valor = Integer.parseInt(getTexto());
		} catch (NumberFormatException e) {
			// Text that is not an integer counts as 0, so "+" gives 1 and "-" gives max(1, -1) =
			// 1; from 1, "-" stays at 1.
			valor = 0;
		}
		setTexto(String.valueOf(Math.max(1, valor + incremento)));
	}
}
