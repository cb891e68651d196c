/*
 * Swing side of EstiloHelper. The constructor stores itself as the instance, and the overrides
 * handle visibility, enabling, child placement, component lookup and QR code images for the screen
 * code. The static methods turn the layout's JSON objects for font, background, border, padding,
 * size and images into Swing fonts, colours, borders, bounds and images. The components call them
 * from their constructors. aplicaPropriedades applies size, background and border in that order,
 * with padding ending up inside the border.
 */
package daldanor.tela.swing.helper;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.MidiaSistema;
import daldanor.tela.Componente;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.EstiloHelper;
import daldanor.tela.propriedades.PropriedadeGlobal;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.TipoAlinhamento;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Aplica as propriedades de estilo do leiaute nos componentes Swing.
 */
public class SwingEstiloHelper extends EstiloHelper {

	public SwingEstiloHelper() {
		// Assigns this object to the inherited instance field; building another helper replaces it
		// there.
		instance = this;
	}

	// ------------------------------------------------------------ EstiloHelper

	@Override
	public String getVisivelQuando(String json) {
		// Parses the JSON text and returns its VISIVEL_QUANDO entry.
		return PdvJsonUtil.getJsonString(DaldanorGson.getGson().fromJson(json, JsonObject.class), TipoPropriedades.VISIVEL_QUANDO);
	}

	@Override
	public String getHabilitaQuando(String json) {
		return PdvJsonUtil.getJsonString(DaldanorGson.getGson().fromJson(json, JsonObject.class), TipoPropriedades.HABILITA_QUANDO);
	}

	/**
	 * The framework object must be an AWT Component, or the cast throws.
	 */
	@Override
	public <T> void setVisivelComponente(T frameworkCmp, boolean visivel) {
		((Component) frameworkCmp).setVisible(visivel);
	}

	@Override
	public <T> void setHabilitaComponente(T frameworkCmp, boolean habilita) {
		((Component) frameworkCmp).setEnabled(habilita);
	}

	/**
	 * Coloca o visual do filho (um Componente) no visual do pai, na posição da sua "dimensao".
	 */
	@Override
	public <T> void adicionaFilho(Componente pai, T filho) {
		// The child must be a Componente whose visual is an AWT Component, and the parent's visual
		// must be a Container. Bounds from "dimensao" are set only on Swing components, before the
		// add.
		Componente cmp = (Componente) filho;
		Component visual = (Component) cmp.getComponenteVisual();
		if (visual instanceof JComponent) {
			aplicaDimensoes((JComponent) visual, cmp.getPropriedades());
		}
		((Container) pai.getComponenteVisual()).add(visual);
	}

	@Override
	public ComponenteSistema getSistema(String nome) {
		return ComponenteSistema.fromNome(nome);
	}

	/**
	 * Imagem PNG (tamanho x tamanho) do QR code com o texto informado.
	 */
	@Override
	public byte[] geraQrCode(String conteudo, int tamanho) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			// UTF-8 keeps non-ASCII text intact; margin 1 leaves a one-module quiet border around
			// the code.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix m = new QRCodeWriter().encode(conteudo, BarcodeFormat.QR_CODE, tamanho, tamanho, hints);
			// The image takes the size of the returned matrix, one pixel per cell, black where the
			// cell is set and white elsewhere.
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (WriterException | IOException e) {
			// Encoding and PNG errors are rethrown unchecked as ApplicationException.
			throw new ApplicationException(e);
		}
	}

	// ------------------------------------------------------------ estilos

	/**
	 * Fonte do objeto "fonte" (nome, tamanho, estilo negrito/italico, tachada), sobre a fonte
	 * global do leiaute.
	 */
	public static Font jsonToFont(JsonObject propriedades) {
		// When no global properties are loaded, only the component's own "fonte" object is used.
		JsonObject global = PropriedadeGlobal.getInstance().getPropriedades() == null ? new JsonObject()
				: PropriedadeGlobal.getInstance().getGlobalFonte();
		JsonObject fonte = DaldanorGson.jsonMerge(global, PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FONTE));
		String estilo = PdvJsonUtil.getJsonString(fonte, TipoPropriedades.ESTILO).toLowerCase();
		// Words can be combined: "Negrito Italico" gives BOLD | ITALIC. Matching ignores case, and
		// any other text gives a plain font.
		int style = (estilo.contains("negrito") ? Font.BOLD : 0) | (estilo.contains("italico") ? Font.ITALIC : 0);
		// Arial at size 14 when neither the global nor the component object gives a name or size.
		Font font = new Font(PdvJsonUtil.getJsonString(fonte, TipoPropriedades.NOME, "Arial"), style,
				PdvJsonUtil.getJsonInt(fonte, TipoPropriedades.TAMANHO, 14));
		if (PdvJsonUtil.getJsonBooleanString(fonte, TipoPropriedades.TACHADA)) {
			Map<TextAttribute, Object> atributos = new HashMap<>();
			atributos.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			// Strikethrough is a text attribute, not a Font style bit, so it is added by deriving
			// the font.
			font = font.deriveFont(atributos);
		}
		return font;
	}

	public static void aplicaFonte(JComponent componente, JsonObject propriedades) {
		componente.setFont(jsonToFont(propriedades));
		aplicaCorFonte(componente, propriedades);
	}

	public static void aplicaCorFonte(JComponent componente, JsonObject propriedades) {
		// The colour also comes from the "fonte" object; when it is absent, the foreground is left
		// as it was.
		Color cor = SwingUtil.getColor(PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FONTE));
		if (cor != null) {
			componente.setForeground(cor);
		}
	}

	/**
	 * Cor do "fundo"; com "transparente" sim, o componente deixa de ser opaco.
	 */
	public static void aplicaFundo(JComponent componente, JsonObject propriedades) {
		JsonObject fundo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FUNDO);
		// Transparent takes precedence, and the colour is not read at all.
		if (PdvJsonUtil.getJsonBooleanString(fundo, TipoPropriedades.TRANSPARENTE)) {
			componente.setOpaque(false);
			return;
		}
		Color cor = SwingUtil.getColor(fundo);
		if (cor != null) {
			componente.setBackground(cor);
			// JLabel is not opaque by default, so without this its background colour would not be
			// painted.
			if (componente instanceof JLabel) {
				componente.setOpaque(true);
			}
		}
	}

	/**
	 * Borda da "borda" (cor, largura, arredonda) com o espaço interno dentro dela. Campo de texto
	 * recebe só a MatteBorder.
	 */
	public static void aplicaBorda(JComponent componente, JsonObject propriedades) {
		JsonObject borda = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.BORDA);
		int largura = PdvJsonUtil.getJsonInt(borda, TipoPropriedades.LARGURA);
		// Light gray when the border gives no colour.
		Color cor = SwingUtil.getColor(borda, Color.LIGHT_GRAY);
		if (componente instanceof JTextField) {
			// Text fields get a square MatteBorder, even at width 0, and get no padding from this
			// method.
			componente.setBorder(BorderFactory.createMatteBorder(largura, largura, largura, largura, cor));
			return;
		}
		if (largura > 0) {
			// "arredonda" only switches rounded corners on or off, since its size is not used
			// here; width 0 leaves the existing border unchanged.
			componente.setBorder(BorderFactory.createLineBorder(cor, largura, PdvJsonUtil.getJsonInt(borda, TipoPropriedades.ARREDONDA) > 0));
		}
		aplicaEspacoInterno(componente, propriedades);
	}

	/**
	 * "espaco_interno" (topo, esquerda, baixo, direita) dentro da borda atual do componente.
	 */
	public static void aplicaEspacoInterno(JComponent componente, JsonObject propriedades) {
		if (!propriedades.has(TipoPropriedades.ESPACO_INTERNO.toString())) {
			return;
		}
		JsonObject ei = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESPACO_INTERNO);
		Border espaco = new EmptyBorder(PdvJsonUtil.getJsonInt(ei, TipoPropriedades.TOPO), PdvJsonUtil.getJsonInt(ei, TipoPropriedades.ESQUERDA),
				PdvJsonUtil.getJsonInt(ei, TipoPropriedades.BAIXO), PdvJsonUtil.getJsonInt(ei, TipoPropriedades.DIREITA));
		Border atual = componente.getBorder();
		// A compound border with an empty inner part is treated as earlier padding, so a repeat
		// call replaces that padding instead of nesting another one.
		if (atual instanceof CompoundBorder && ((CompoundBorder) atual).getInsideBorder() instanceof EmptyBorder) {
			atual = ((CompoundBorder) atual).getOutsideBorder();
		}
		// An existing plain empty border, such as the width inset set by DaldanorPainel, is
		// replaced by the padding rather than combined with it.
		componente.setBorder(atual == null || atual instanceof EmptyBorder ? espaco : new CompoundBorder(atual, espaco));
	}

	public static void aplicaAlinhamento(JLabel label, JsonObject propriedades) {
		TipoAlinhamento alinhamento = TipoAlinhamento.fromString(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ALINHAMENTO));
		// TOPO and BAIXO set the vertical alignment and any other value sets the horizontal one; a
		// null result leaves the label unchanged.
		if (alinhamento == TipoAlinhamento.TOPO || alinhamento == TipoAlinhamento.BAIXO) {
			label.setVerticalAlignment(alinhamento.getCodigo());
		} else if (alinhamento != null) {
			label.setHorizontalAlignment(alinhamento.getCodigo());
		}
	}

	/**
	 * Posição e tamanho da "dimensao" (esquerda, topo, largura, altura), quando informada.
	 */
	public static void aplicaDimensoes(JComponent componente, JsonObject propriedades) {
		if (!propriedades.has(TipoPropriedades.DIMENSAO.toString())) {
			return;
		}
		JsonObject dim = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.DIMENSAO);
		int largura = PdvJsonUtil.getJsonInt(dim, TipoPropriedades.LARGURA);
		int altura = PdvJsonUtil.getJsonInt(dim, TipoPropriedades.ALTURA);
		// Bounds are set from the four fields. The preferred size is set only when both sides are
		// positive, so 200 x 0 sets the bounds but leaves the preferred size alone.
		componente.setBounds(PdvJsonUtil.getJsonInt(dim, TipoPropriedades.ESQUERDA), PdvJsonUtil.getJsonInt(dim, TipoPropriedades.TOPO), largura, altura);
		if (largura > 0 && altura > 0) {
			componente.setPreferredSize(new java.awt.Dimension(largura, altura));
		}
	}

	/**
	 * Janela relativa ao monitor; largura ou altura ausente ocupa o monitor todo.
	 */
	public static void aplicaDimensoes(JFrame frame, GraphicsConfiguration configuracao, JsonObject propriedades) {
		Rectangle monitor = configuracao.getBounds();
		JsonObject dim = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.DIMENSAO);
		// Offsets are added to the monitor origin: with a monitor at x 1920, "esquerda" 100 places
		// the frame at x 2020.
		frame.setBounds(monitor.x + PdvJsonUtil.getJsonInt(dim, TipoPropriedades.ESQUERDA), monitor.y + PdvJsonUtil.getJsonInt(dim, TipoPropriedades.TOPO),
				PdvJsonUtil.getJsonInt(dim, TipoPropriedades.LARGURA, monitor.width), PdvJsonUtil.getJsonInt(dim, TipoPropriedades.ALTURA, monitor.height));
	}

	public static void aplicaPropriedades(JComponent componente, JsonObject propriedades) {
		// The order matters, because aplicaBorda ends by adding padding inside the border it has
		// just set.
		aplicaDimensoes(componente, propriedades);
		aplicaFundo(componente, propriedades);
		aplicaBorda(componente, propriedades);
	}

	// ------------------------------------------------------------ imagens

	/**
	 * Imagem reduzida para caber na "largura" x "altura" do objeto, mantendo a proporção.
	 */
	public static Image alteraImageIcon(ImageIcon icone, JsonObject imagem) {
		int largura = PdvJsonUtil.getJsonInt(imagem, TipoPropriedades.LARGURA, icone.getIconWidth());
		int altura = PdvJsonUtil.getJsonInt(imagem, TipoPropriedades.ALTURA, icone.getIconHeight());
		// The smaller ratio keeps the proportion: a 400 x 200 icon in 100 x 100 gives scale 0.25,
		// so 100 x 50. Missing sides default to the icon's own size.
		double escala = Math.min((double) largura / icone.getIconWidth(), (double) altura / icone.getIconHeight());
		// Each side is at least 1 pixel, since getScaledInstance rejects a size of 0.
		return icone.getImage().getScaledInstance((int) Math.max(1, icone.getIconWidth() * escala), (int) Math.max(1, icone.getIconHeight() * escala),
				Image.SCALE_SMOOTH);
	}

	/**
	 * Imagem pelo nome: mídia do sistema cadastrada para o PDV ou, sem ela, recurso da aplicação.
	 * Retorna null quando não encontra ou não decodifica.
	 */
	public static BufferedImage getImagemDeNome(String nome) {
		try {
			// Media registered for the PDV takes precedence over an application resource with the
			// same name.
			MidiaSistema midia = buscaMidiaSistema(nome);
			if (midia != null) {
				byte[] bytes = StringUtil.base64toByte(midia.getMidia());
				// When the media yields no bytes, the application resource is tried next.
				if (bytes != null) {
					return ImageIO.read(new ByteArrayInputStream(bytes));
				}
			}
			// Looked up by the same name on the system class path.
			URL recurso = ClassLoader.getSystemResource(nome);
			return recurso == null ? null : ImageIO.read(recurso);
		} catch (IOException e) {
			// A read error gives null, the same as a missing image.
			return null;
		}
	}
}
