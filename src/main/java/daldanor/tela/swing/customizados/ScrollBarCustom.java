/*
 * Scroll bar UI that hides the arrow buttons and paints the thumb as an antialiased rounded bar.
 * Its colour and corner radius are read once from JSON when the UI is constructed.
 */
package daldanor.tela.swing.customizados;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class ScrollBarCustom extends BasicScrollBarUI {

	/**
	 * A zero-size dimension shared by both arrow buttons as their preferred size, so the layout
	 * gives them no space.
	 */
	private final Dimension d = new Dimension();

	private String corBarra;
	private int arredonda;

	public ScrollBarCustom(JsonObject json) {
		corBarra = PdvJsonUtil.getJsonString(json, TipoPropriedades.COR_BARRA);
		arredonda = PdvJsonUtil.getJsonInt(json, TipoPropriedades.ARREDONDA);
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return new JButton() {

			private static final long serialVersionUID = -567560820429666076L;

			@Override
			public Dimension getPreferredSize() {
				return d;
			}
		};
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return new JButton() {

			private static final long serialVersionUID = 8609709811945754306L;

			@Override
			public Dimension getPreferredSize() {
				return d;
			}
		};
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle r) {

		// Painting on a copy keeps the antialias hint and paint from leaking into the rest of the
		// scroll bar's painting; the copy is disposed afterwards.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Only a string containing '#', such as "#336699", goes to Color.decode; null or any other
		// value paints gray.
		if (corBarra != null && corBarra.contains("#")) {
			g2.setPaint(Color.decode(corBarra));
		} else {
			g2.setPaint(Color.GRAY);
		}

		// The thumb uses a fixed x of 2 and width of 14, and only its y and height follow the
		// rectangle; arredonda sets both the arc width and the arc height.
		g2.fillRoundRect(2, r.y, 14, r.height, arredonda, arredonda);
		g2.dispose();

	}

	@Override
	protected void setThumbBounds(int x, int y, int width, int height) {
		super.setThumbBounds(x, y, width, height);
		// Repainting the whole bar whenever the thumb moves redraws the custom thumb at its new
		// position.
		scrollbar.repaint();
	}
}
