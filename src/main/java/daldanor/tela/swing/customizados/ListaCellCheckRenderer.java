/*
 * Renders each list entry as a panel with a styled label in the centre and an icon checkbox on the
 * west side. Styling comes from the DialogoListaSelecao singleton: its list properties by default,
 * its selection properties for selected rows, and its font override, when set, in place of the
 * JSON font. The checkbox state mirrors the positions stored in the DaldanorJList, not the row
 * highlight. The same panel is cleared and refilled on every call.
 */
package daldanor.tela.swing.customizados;

import daldanor.tela.propriedades.dialogo.DialogoListaSelecao;
import daldanor.tela.swing.customizados.componentes.DaldanorJList;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ListaCellCheckRenderer extends JPanel implements ListCellRenderer<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent (JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The cast means this renderer works only on a DaldanorJList; any other JList throws
		// ClassCastException here.
		DaldanorJList lista = (DaldanorJList) list;
		// One panel is reused for every cell, so the previous cell's label and checkbox must be
		// removed before new ones are added.
		removeAll();
		setBounds(0, 0, 200, 100);
		setLayout(new BorderLayout(0, 0));

		DialogoListaSelecao instance = DialogoListaSelecao.getInstance();
		JsonObject props = instance.getLista();
		Font font = SwingEstiloHelper.jsonToFont(props);

		// A selected row swaps both the props and the font, so text colour, border and background
		// below also take the selection style.
		if (isSelected) {
			props = instance.getSelecao();
			font = SwingEstiloHelper.jsonToFont(props);
		}
		
		// The override replaces the font from both the list and the selection styles.
		if ( instance.getFontOverride() != null) {
			font = instance.getFontOverride();
		}

		JLabel l = new JLabel(String.valueOf(value));
		SwingEstiloHelper.aplicaCorFonte(l, props);
		l.setFont(font);

		SwingEstiloHelper.aplicaBorda(this, props);
		SwingEstiloHelper.aplicaFundo(this, props);

		add(l, BorderLayout.CENTER);

		// add checkbox
		Image imgUnchec = new ImageIcon( ClassLoader.getSystemResource("unchecked_list.png") ).getImage();
		// Both icons are scaled to 25x25 so they fit inside the checkbox's 35x35 preferred size.
		Image imgUnchecN = imgUnchec.getScaledInstance(25, 25, Image.SCALE_SMOOTH);

		Image imgCheck = new ImageIcon( ClassLoader.getSystemResource("checked_list.png") ).getImage();
		Image imgCheckN = imgCheck.getScaledInstance(25, 25, Image.SCALE_SMOOTH);

		JCheckBox check = new JCheckBox(new ImageIcon(imgUnchecN));
		check.setPreferredSize(new Dimension(35, 35));
		check.setSelectedIcon(new ImageIcon(imgCheckN));
		check.setOpaque(false);
		add(check, BorderLayout.WEST);

		// refresh our checkboxes
		if (lista.getPosicoesSelecionadas().contains(index)) {
			check.setSelected(true);
		} else {
			check.setSelected(false);
		}

		check.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				System.out.println(e.getStateChange() == ItemEvent.SELECTED ? "checked"  : "unchecked");
			}
		});

		return this;
	}
}
