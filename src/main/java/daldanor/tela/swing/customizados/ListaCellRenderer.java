/*
 * Styles each list entry as a single label, using the same dialog-driven rules as the checkbox
 * variant: list props, selection props for selected rows, then the font override if present. This
 * label instance is restyled and returned for every cell.
 */
package daldanor.tela.swing.customizados;

import daldanor.tela.propriedades.dialogo.DialogoListaSelecao;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ListaCellRenderer extends JLabel implements ListCellRenderer<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setBounds(0, 0, 200, 100);
		// The cast requires the list's elements to be Strings or null; any other type throws
		// ClassCastException.
		setText((String) value);

		DialogoListaSelecao instance = DialogoListaSelecao.getInstance();
		JsonObject props = instance.getLista();
		Font font = SwingEstiloHelper.jsonToFont(props);

		if (isSelected) {
			props = instance.getSelecao();
			font = SwingEstiloHelper.jsonToFont(props);
		}

		if (instance.getFontOverride() != null) {
			font = instance.getFontOverride();
		}

		SwingEstiloHelper.aplicaFundo(this, props);
		SwingEstiloHelper.aplicaBorda(this, props);
		SwingEstiloHelper.aplicaCorFonte(this, props);
		setFont(font);
		return this;
	}
}
