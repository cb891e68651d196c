/*
 * Builds print images as AWT BufferedImage objects: it loads a picture from a file path or from
 * base64 text, scales it, joins two images side by side or one above the other, and draws lines of
 * text. Every canvas it creates comes from novaImagem, which paints it opaque white first, so any
 * area that nothing is drawn on stays white. The size and pixel getters give the generic printing
 * base class access to a BufferedImage.
 */
package daldanor;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Imagens da impressão com AWT. A imagem vem de um arquivo ou do conteúdo em base64 (o logotipo da
 * loja); os textos são desenhados em preto sobre branco.
 */
public class DaldanorImpressaoImagemDesktop extends DaldanorImpressaoImagem<BufferedImage> {

	@Override
	public int getLargura(BufferedImage imagem) {
		return imagem.getWidth();
	}

	@Override
	public int getAltura(BufferedImage imagem) {
		return imagem.getHeight();
	}

	@Override
	protected int getPixel(BufferedImage imagem, int linha, int coluna) {
		// getRGB takes x before y, so the column goes first; the result is a packed ARGB int.
		return imagem.getRGB(coluna, linha);
	}

	@Override
	public BufferedImage getImagem(String caminho) {
		try {
			File arquivo = new File(caminho);
			// A string shorter than 1024 characters that names an existing file is read from disk.
			// Anything else is decoded as MIME base64, which tolerates line breaks. Because of the
			// short-circuit, a logo of several kilobytes of base64 goes straight to decoding and
			// is never tested as a path.
			BufferedImage imagem = caminho.length() < 1024 && arquivo.isFile() ? ImageIO.read(arquivo)
					: ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(caminho)));
			// ImageIO.read returns null instead of throwing when no installed reader recognises
			// the bytes.
			if (imagem == null) {
				throw new EnvironmentException("Formato de imagem não reconhecido");
			}
			return imagem;
		} catch (IOException | IllegalArgumentException e) {
			// Malformed base64 raises IllegalArgumentException, which is reported the same way as
			// a read error.
			throw new EnvironmentException("Não foi possível ler a imagem", e);
		}
	}

	@Override
	public BufferedImage getImagemRedimencionada(String caminho, int largura, int altura) {
		return redimencionaImagem(getImagem(caminho), largura, altura);
	}

	/** imagem1 fica do lado indicado de imagem2, separada por margemExtra pixels. */
	@Override
	public BufferedImage concatenaImagens(BufferedImage imagem1, BufferedImage imagem2, Direcao direcao, int margemExtra) {
		boolean horizontal = direcao == Direcao.ESQUERDA || direcao == Direcao.DIREITA;
		// Example: imagem1 is 100x40, imagem2 is 60x50 and the margin is 10. With DIREITA the
		// canvas is 170x50. With BAIXO it is 100x100.
		int largura = horizontal ? imagem1.getWidth() + imagem2.getWidth() + margemExtra : Math.max(imagem1.getWidth(), imagem2.getWidth());
		int altura = horizontal ? Math.max(imagem1.getHeight(), imagem2.getHeight()) : imagem1.getHeight() + imagem2.getHeight() + margemExtra;
		BufferedImage ret = novaImagem(largura, altura);
		Graphics2D g = ret.createGraphics();
		// With DIREITA or BAIXO, imagem2 is drawn first. In the DIREITA example, imagem2 goes at
		// x=0 and imagem1 at x=60+10=70; the strip under the shorter image stays white.
		boolean imagem1Antes = direcao == Direcao.ESQUERDA || direcao == Direcao.CIMA;
		BufferedImage primeira = imagem1Antes ? imagem1 : imagem2;
		BufferedImage segunda = imagem1Antes ? imagem2 : imagem1;
		g.drawImage(primeira, 0, 0, null);
		g.drawImage(segunda, horizontal ? primeira.getWidth() + margemExtra : 0, horizontal ? 0 : primeira.getHeight() + margemExtra, null);
		g.dispose();
		return ret;
	}

	@Override
	public BufferedImage redimencionaImagem(BufferedImage imagem, int largura, int altura) {
		BufferedImage ret = novaImagem(largura, altura);
		Graphics2D g = ret.createGraphics();
		// Stretches the image to exactly largura x altura, so the aspect ratio is not kept.
		g.drawImage(imagem.getScaledInstance(largura, altura, Image.SCALE_SMOOTH), 0, 0, null);
		g.dispose();
		return ret;
	}

	@Override
	protected BufferedImage geraImagemTextos(List<ParametrosTexto> textos, int largura, int altura) {
		// A BufferedImage cannot have a zero or negative size, so an empty text block still gets a
		// 1x1 white canvas.
		BufferedImage ret = novaImagem(Math.max(largura, 1), Math.max(altura, 1));
		Graphics2D g = ret.createGraphics();
		// With antialiasing off, glyphs are drawn only in solid black, with no grey edge pixels.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setColor(Color.BLACK);
		for (ParametrosTexto texto : textos) {
			int estilo = texto.estilo == DaldanorImpressao.Estilo.NEGRITO ? Font.BOLD : Font.PLAIN;
			g.setFont(new Font(Font.MONOSPACED, estilo, getTamanhoFonte(texto.fonte)));
			// drawString places the text baseline at margemTopo, not the top of the glyphs.
			g.drawString(texto.conteudo, texto.margemEsquerda, texto.margemTopo);
		}
		g.dispose();
		return ret;
	}

	/** Fundo branco opaco: pixels transparentes não são impressos. */
	private static BufferedImage novaImagem(int largura, int altura) {
		// TYPE_INT_ARGB starts with alpha 0 in every pixel; the white fill below makes all of them
		// opaque.
		BufferedImage imagem = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = imagem.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, largura, altura);
		g.dispose();
		return imagem;
	}
}
