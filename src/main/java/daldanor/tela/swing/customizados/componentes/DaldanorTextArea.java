/*
 * Read-only, non-focusable, word-wrapping text area that paints its own rounded background and
 * border from the layout properties. It fills with the stored corFundo rather than with
 * getBackground. setCorFundo replaces that colour for the next paint, and getCorFundo reports it,
 * falling back to the Swing background.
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
import java.awt.RenderingHints;

import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Texto somente leitura, com quebra por palavra e fundo arredondado desenhado pelo componente (o
 * alfa da cor de fundo é respeitado).
 */
public class DaldanorTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	private Color corFundo;
	private Color corBorda;
	private int larguraBorda;
	private int arredonda;

	public DaldanorTextArea(JsonObject propriedades) {
		JsonObject borda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA);
		corFundo = SwingUtil.getColorBackground(propriedades);
		corBorda = SwingUtil.getColor(borda);
		larguraBorda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.LARGURA);
		arredonda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.ARREDONDA);
		setEditable(false);
		setFocusable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		// Kept transparent so that only the rounded shape is filled and the corners show what lies
		// behind.
		setOpaque(false);
		SwingEstiloHelper.aplicaFonte(this, propriedades);
		// An inset as wide as the border keeps the text off the drawn line; padding from the
		// properties is then applied on top of it.
		setBorder(new EmptyBorder(larguraBorda, larguraBorda, larguraBorda, larguraBorda));
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (corFundo != null) {
			// The stored colour is painted directly, so its alpha shows through.
			g2.setColor(corFundo);
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), arredonda, arredonda);
		}
		if (larguraBorda > 0 && corBorda != null) {
			g2.setColor(corBorda);
			g2.setStroke(new BasicStroke(larguraBorda));
			// Half-width offset keeps the centred stroke inside the bounds; width 4 starts at 2,2.
			int m = larguraBorda / 2;
			g2.drawRoundRect(m, m, getWidth() - larguraBorda, getHeight() - larguraBorda, arredonda, arredonda);
		}
		g2.dispose();
		// Text is painted last, over the background and border.
		super.paintComponent(g);
	}

	/** Cor de fundo; sem fundo no leiaute, a cor de fundo padrão do componente. */
	public Color getCorFundo() {
		return corFundo == null ? getBackground() : corFundo;
	}

	public void setCorFundo(Color corFundo) {
		// Takes effect on the next paint; this method does not request a repaint.
		this.corFundo = corFundo;
	}
}
