/*
 * Holds one image, taken from bytes or from a named resource, and paints it scaled to a bounding
 * box centred in the panel. The box is the configured image width and height, each limited by the
 * panel size, or the whole panel in a dimension that has no positive limit. The setters for image
 * width and height also change the preferred size.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Imagem centralizada e reduzida, mantendo a proporção, para caber na largura e altura da imagem
 * (ou no tamanho do componente, quando não informadas).
 */
public class DaldanorImagem extends JPanel {

	private static final long serialVersionUID = 1L;

	private Image imagem;
	private int larguraImagem;
	private int alturaImagem;

	public DaldanorImagem() {
		setOpaque(false);
	}

	public DaldanorImagem(JsonObject propriedades) {
		this();
		// Width and height come from the "imagem" sub-object; a value of 0 means the panel size is
		// used for that dimension when painting.
		JsonObject img = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.IMAGEM);
		larguraImagem = PdvJsonUtil.getJsonInt(img, TipoPropriedades.LARGURA);
		alturaImagem = PdvJsonUtil.getJsonInt(img, TipoPropriedades.ALTURA);
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
	}

	/** Bytes de uma imagem (png, jpg, gif); null ou inválida limpa. */
	public void setImagem(byte[] bytes) {
		// An icon with a width that is not positive is treated as not loaded, so paintComponent
		// draws nothing.
		imagem = bytes == null ? null : valida(new ImageIcon(bytes));
	}

	/** Imagem dos recursos da aplicação pelo nome. */
	public void setArquivo(String nome) {
		// Looks the name up through the system class loader; a missing resource clears the image.
		URL recurso = ClassLoader.getSystemResource(nome);
		imagem = recurso == null ? null : valida(new ImageIcon(recurso));
	}

	private Image valida(ImageIcon icone) {
		return icone.getIconWidth() > 0 ? icone.getImage() : null;
	}

	public void setLarguraImagem(int larguraImagem) {
		this.larguraImagem = larguraImagem;
		// The height is kept at 1 or more so the preferred size is never zero-high while only the
		// width is set.
		setPreferredSize(new Dimension(larguraImagem, Math.max(alturaImagem, 1)));
	}

	public void setAlturaImagem(int alturaImagem) {
		this.alturaImagem = alturaImagem;
		setPreferredSize(new Dimension(Math.max(larguraImagem, 1), alturaImagem));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (imagem == null) {
			return;
		}
		// Each limit is clamped to the current panel size, so a box larger than the panel still
		// fits inside it.
		int largura = larguraImagem > 0 ? Math.min(larguraImagem, getWidth()) : getWidth();
		int altura = alturaImagem > 0 ? Math.min(alturaImagem, getHeight()) : getHeight();
		// The smaller ratio keeps the aspect. Example: a 200x100 panel with no limits and a
		// 400x100 image gives min(0.5, 1.0) = 0.5, a 200x50 draw at (0, 25). A smaller image gives
		// a ratio above 1 and is enlarged.
		double escala = Math.min((double) largura / imagem.getWidth(null), (double) altura / imagem.getHeight(null));
		int w = (int) (imagem.getWidth(null) * escala);
		int h = (int) (imagem.getHeight(null) * escala);
		g.drawImage(imagem, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
	}
}
