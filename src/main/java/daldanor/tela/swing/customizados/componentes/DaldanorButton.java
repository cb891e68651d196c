/*
 * A Swing button whose look comes from a JSON property object combined with the default button
 * properties. The constructor reads size, font, background, padding, text, border, gradient type,
 * icon and transparency, and stores what paintComponent needs. Unless the button is transparent,
 * paintComponent fills a rounded rectangle with a vertical gradient. The gradient's colours depend
 * on whether the model is pressed, disabled or idle. It then strokes the border when its width is
 * positive and lets JButton paint the text and icon on top.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.TipoGradiente;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Layout de botão customizado
 */
public class DaldanorButton extends JButton {
	
	private int arredondamento;
	private TipoGradiente tipoGradiente;
	private boolean botaoDados;
	private int larguraBorda;
	private java.awt.Color corBorda;
	private BasicStroke basicStroke;
	private int alturaImagem;
	private int larguraImagem;
	private boolean transparente;
	private static final long serialVersionUID = -2076285477380573289L;
	
	public DaldanorButton(JsonObject json) {
		final JsonObject propriedades = DaldanorGson.jsonMerge(PropriedadeComponenteDefault.getInstance().getDaldanorBotao(), json);
		
		// The preferred width starts at a fixed 100 and the height comes from ALTURA; this is set
		// before aplicaDimensoes runs on the same properties.
		setPreferredSize(new Dimension(100, PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ALTURA)));
		
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
		SwingEstiloHelper.aplicaFonte(this, propriedades);
		SwingEstiloHelper.aplicaFundo(this, propriedades);
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);
		
		setFocusCycleRoot(false);
		setFocusPainted(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		// This goes through the overridden setText below, so the configured text is stored wrapped
		// in HTML.
		setText(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO));
		setBorder(javax.swing.BorderFactory.createEmptyBorder());
		
		final JsonObject propBorda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA);
		// Default radius is 10; aplicaPropriedadesBorda reads the same key again using this value
		// as its fallback.
		arredondamento = PdvJsonUtil.getJsonInt(propBorda, TipoPropriedades.ARREDONDA, 10);
		tipoGradiente = PdvJsonUtil.getJsonTipoGradiente(propriedades, TipoGradiente.NENHUM);
		botaoDados = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.BOTAO_DADOS);
		
		final JsonObject propIcone = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.IMAGEM);
		
		final String nome = PdvJsonUtil.getJsonString(propIcone, TipoPropriedades.NOME, null);
		// The icon size must be read before setIcon is called below, because setIcon scales the
		// image to these dimensions (32x32 when absent).
		larguraImagem = PdvJsonUtil.getJsonInt(propIcone, TipoPropriedades.LARGURA, 32);
		alturaImagem = PdvJsonUtil.getJsonInt(propIcone, TipoPropriedades.ALTURA, 32);
		
		if (nome != null) {
			final BufferedImage img = SwingEstiloHelper.getImagemDeNome(nome);
			setIcon(img);
		}
		
		final JsonObject objFundo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FUNDO);
		transparente = PdvJsonUtil.getJsonBooleanString(objFundo, TipoPropriedades.TRANSPARENTE);
		
		aplicaPropriedadesBorda(propriedades);
		
		// With the content area unfilled, JButton's own UI does not paint a background, so the
		// rounded gradient drawn in paintComponent stays visible under the text.
		super.setContentAreaFilled(false);
	}
	
	@Override
	public void setText(final String text) {
		// Wrapping in an HTML center block makes Swing render the label as HTML with its text
		// centered.
		super.setText("<html><center>" + text + "</center></html>");
	}
	
	/**
	 * Overload taking a raw image: a null image is ignored and the current icon is kept. Otherwise
	 * the image is smoothly rescaled, e.g. a 64x64 image becomes 32x32 under the defaults.
	 */
	public void setIcon(final BufferedImage img) {
		if (img != null) {
			final Image scaledInstance = img.getScaledInstance(larguraImagem, alturaImagem, Image.SCALE_SMOOTH);
			
			setIcon(new ImageIcon(scaledInstance));
		}
	}
	
	/**
	 * Define as propriedades de borda do botão
	 * 
	 * @param propriedades
	 */
	private void aplicaPropriedadesBorda(final JsonObject propriedades) {
		final JsonObject borda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA);
		
		larguraBorda = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.LARGURA);
		// The constructor's value is the fallback, so a border object without ARREDONDA keeps the
		// radius already read (10 by default).
		arredondamento = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.ARREDONDA, arredondamento);
		
		// The current background is passed as the fallback colour; this relies on aplicaFundo
		// having already run in the constructor.
		corBorda = SwingUtil.getColor(borda, getBackground());
		
		// The stroke width equals the border width and is reused for every paint.
		basicStroke = new BasicStroke(larguraBorda);
	}
	
	@Override
	protected void paintComponent(final java.awt.Graphics g) {
		// A transparent button skips the custom fill; with the content area unfilled, only text
		// and icon appear.
		if (transparente) {
			super.paintComponent(g);
			return;
		}
		
		final Color fundo = getBackground();
		
		final Color fundoPressionado = fundo.darker();
		final Color bordaPressionado = corBorda.brighter();
		
		Color cor1 = null;
		Color cor2 = null;
		Color corBorda = null;
		
		final Graphics2D graphics = (Graphics2D) g;
		
		if (getModel().isPressed()) {
			// A white background is not darkened when pressed, because darker() would turn it
			// grey; it stays flat white.
			if (!fundo.equals(Color.WHITE)) {
				cor1 = fundoPressionado;
				cor2 = SwingUtil.getColor(tipoGradiente, fundoPressionado);
			} else {
				cor1 = Color.WHITE;
				cor2 = Color.WHITE;
			}
			
			corBorda = bordaPressionado;
		} else if (!getModel().isEnabled()) {
			// A disabled button is drawn flat, with no gradient, in the darkened background
			// colour.
			cor2 = cor1 = fundo.darker();
			corBorda = bordaPressionado;
		} else {
			cor1 = fundo;
			cor2 = SwingUtil.getColor(tipoGradiente, fundo);
			corBorda = this.corBorda;
		}
		
		// The shape shrinks by the border width so the stroke fits inside the bounds, e.g. a
		// 100x40 button with a 2px border gets a 98x38 rectangle at the origin.
		final RoundRectangle2D.Float rr = new RoundRectangle2D.Float(0f, 0f, getWidth() - larguraBorda, getHeight() - larguraBorda, arredondamento, arredondamento);
		
		// The gradient runs from cor1 at the top edge to cor2 at the bottom edge.
		graphics.setPaint(new GradientPaint(new Point(0, 0), cor1, new Point(0, getHeight()), cor2));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fillRoundRect(0, 0, getWidth() - larguraBorda, getHeight() - larguraBorda, arredondamento, arredondamento);
		
		if (larguraBorda > 0) {
			graphics.setColor(corBorda);
			graphics.setStroke(basicStroke);
			graphics.draw(rr);
		}
		
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Painting after the fill puts JButton's text and icon over the custom background.
		super.paintComponent(g);
	}
	
	public boolean isBotaoDados() {
		return botaoDados;
	}
}
