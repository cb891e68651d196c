/*
 * Transparent layered panel that paints its own rounded background and border from the layout
 * properties, then applies padding and bounds from the same object. The constructor reads the
 * colours and border sizes once into fields, and paintComponent uses them on every repaint. The
 * second constructor only adds a layout manager.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JLayeredPane;
import javax.swing.border.EmptyBorder;

/**
 * Painel do leiaute: fundo e borda arredondados desenhados pelo próprio painel, espaço interno e
 * posição da "dimensao". Sem layout, os filhos ficam onde a dimensão deles manda.
 */
public class DaldanorPainel extends JLayeredPane {

	private static final long serialVersionUID = 1L;

	/**
	 * paintComponent fills with getBackground, so a later setBackground changes the fill as long
	 * as this field is not null.
	 */
	protected Color corFundo;
	private Color corBorda;
	private int larguraBorda;
	private int arredonda;

	public DaldanorPainel(JsonObject propriedades) {
		JsonObject borda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA);
		corFundo = SwingUtil.getColorBackground(propriedades);
		corBorda = SwingUtil.getColor(borda);
		larguraBorda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.LARGURA);
		arredonda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.ARREDONDA);
		if (corFundo != null) {
			setBackground(corFundo);
		}
		// With opacity off, Swing paints no square background behind the rounded one.
		setOpaque(false);
		// An empty border as wide as the stroke keeps children off the drawn line; padding from
		// the properties is then applied on top of it.
		setBorder(new EmptyBorder(larguraBorda, larguraBorda, larguraBorda, larguraBorda));
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
	}

	public DaldanorPainel(JsonObject propriedades, LayoutManager layout) {
		this(propriedades);
		setLayout(layout);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (corFundo != null) {
			g2.setColor(getBackground());
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), arredonda, arredonda);
		}
		if (larguraBorda > 0 && corBorda != null) {
			g2.setColor(corBorda);
			g2.setStroke(new BasicStroke(larguraBorda));
			// The stroke is centred on its path. Shifting by half the width and shrinking by the
			// whole width keeps the line inside the bounds: width 4 draws from 2,2 with size
			// getWidth()-4 by getHeight()-4.
			int m = larguraBorda / 2;
			g2.drawRoundRect(m, m, getWidth() - larguraBorda, getHeight() - larguraBorda, arredonda, arredonda);
		}
		g2.dispose();
		// Swing's own painting runs after the custom fill, so it lands on top of it.
		super.paintComponent(g);
	}
}
