package daldanor.pdv.impressao;

import daldanor.util.Util;

import java.util.ArrayList;
import java.util.List;

/** Classe abstrata para o tratamento das imagens a serem impressas */
public abstract class DaldanorImpressaoImagem<T> {

	/** Enumerator utilizado para indicar a direção em que uma imagem é colocada
	 *  ao concatenar duas imagens
	 */
	public enum Direcao {ESQUERDA,DIREITA,CIMA,BAIXO}
	
	/** Retorna a largura da imagem passada */
	public abstract int getLargura(T imagem);

	/** Retorna a altura da imagem passada */
	public abstract int getAltura(T imagem);

	/** Retorna o pixel da linha e coluna informadas da imagem passada */
	protected abstract int getPixel(T imagem, int linha, int coluna);

	/**
	 * Obtem a imagem através de um arquivo
	 *
	 * @param caminho do arquivo da imagem
	 * @return imagem
	 */
	public abstract T getImagem(String caminho);

	/**
	 * Obtem a imagem através de um arquivo coom medidas da imagem
	 *
	 * @param caminho do arquivo da imagem
	 * @return imagem
	 */
	public abstract T getImagemRedimencionada(String caminho, int largura, int altura);
	
	/** Concatena duas imagens, passando a imagem à ser colocada na outra e a a direção
	 * onde ela será colocada */
	public abstract T concatenaImagens(T imagem1, T imagem2, Direcao direcao, int margemExtra);

	/** Redimenciona a imagem passada */
	public abstract T redimencionaImagem(T imagem, int largura, int altura);

	/** Gera a imagem contendo os textos já formatados, com a largura e a altura informadas */
	protected abstract T geraImagemTextos(List<ParametrosTexto> textos, int largura, int altura);

	/** Retorna o tamanho da fonte em pixels */
	protected int getTamanhoFonte(DaldanorImpressao.Fonte fonte) {
		// Font heights in pixels: FONTE1 is 64 and every other font is 48. Line heights and
		// character widths below are derived from these.
		return fonte == DaldanorImpressao.Fonte.FONTE1 ? 64 : 48;
	}

	/** Retorna a imagem tratada para o padrão ESC/POS */
	public byte[] retornaBitImageESCPOS(T imagem, int comprimento, int altura) {
		// ESC/POS commands: ESC 3 20 sets line spacing to 20, ESC 2 restores the default, and ESC
		// * 33 selects 24-dot double-density bit image mode.
		byte[] LINE_SPACE_20 = {0x1b, 0x33, 20};
		byte[] LINE_SPACE_DEFAULT = {0x1b, 0x32};
		byte[] LINE_FEED = {0x0A};
		byte[] BIT_IMAGE_MODE = {0x1b, 0x2a, 33};

		imagem = redimencionaImagem(imagem, comprimento, altura);

		int[][] pixels = getPixels(imagem);
		byte[] comandos = new byte[0];
		// The image is sent in bands of 24 rows. Each band has a width header, then 3 bytes per
		// column, then a line feed.
		for (int y = 0; y < pixels.length; y += 24) {
			comandos = Util.joinArray(comandos, LINE_SPACE_20);
			comandos = Util.joinArray(comandos, BIT_IMAGE_MODE);
			// The width goes in low byte first. For example, 384 columns gives 0x80 and 0x01.
			byte[] tamanho = {(byte) (pixels[y].length & 0xff), (byte) ((pixels[y].length >> 8) & 0xff)};
			comandos = Util.joinArray(comandos, tamanho);
			for (int x = 0; x < pixels[y].length; x++) {
				comandos = Util.joinArray(comandos, retornaFragmentoImagem(y, x, pixels));
			}
			comandos = Util.joinArray(comandos, LINE_FEED);
		}
		comandos = Util.joinArray(comandos, LINE_SPACE_DEFAULT);
		return comandos;
	}

	/** Gera a imagem com os textos, quebrando as linhas conforme o máximo de caracteres */
	public T geraImagemTextos(List<ParametrosTexto> textos, int maxCaracteres, boolean larguraMaxima) {
		// Vamos obter a largura e a altura da imagem que será gerada

		int largura = 0;
		int altura = 0;
		List<ParametrosTexto> textosFormatados = new ArrayList<>();

		// margemTopoTotal holds the previous text's last line position, so each text is placed
		// below the one before it.
		int margemTopoInicial = 0;
		int margemTopoTotal = 0;
		for (ParametrosTexto texto : textos) {
			int tamanhoFonte = getTamanhoFonte(texto.fonte);
			int larguraLinha = calculaLarguraImagemTextos(texto, maxCaracteres, larguraMaxima);
			if (larguraLinha > largura) {
				largura = larguraLinha;
			}

			margemTopoInicial = texto.margemTopo;
			int qtdeLinhas = quebraTexto(texto, margemTopoInicial, margemTopoTotal, maxCaracteres, textosFormatados);
			// Each wrapped line adds its font height plus this text's original top margin to the
			// image height.
			altura += ((tamanhoFonte + margemTopoInicial) * qtdeLinhas);
			// quebraTexto has already overwritten texto.margemTopo with its last line's Y
			// position. The caller's objects are changed.
			if (qtdeLinhas > 0) {
				margemTopoTotal = texto.margemTopo;
			}
		}

		return geraImagemTextos(textosFormatados, largura, altura);
	}

	private int calculaLarguraImagemTextos(ParametrosTexto texto, int maxCaracteres, boolean larguraMaxima) {
		// Estimated character width. For example, FONTE1 gives 64 / 1.65 ≈ 38.8, so 20 characters
		// come to 775 pixels.
		double LARGURA_CARACTERE = getTamanhoFonte(texto.fonte) / 1.65;
		Double largura = 0D;
		int qtdeCaracteres = texto.conteudo.length();
		// When larguraMaxima is set, even short text takes the full maxCaracteres width.
		if (qtdeCaracteres > maxCaracteres || larguraMaxima) {
			qtdeCaracteres = maxCaracteres;
		}
		largura = qtdeCaracteres * LARGURA_CARACTERE;

		return largura.intValue();
	}

	/**
	 * Splits the text into lines of at most maxCaracteres, breaking at the last space in each
	 * window. The loop index skips one character after each piece to pass over the break space,
	 * except when a word longer than the line is cut with no space after it.
	 * Empty content gives 0 lines.
	 */
	private int quebraTexto(ParametrosTexto texto, int margemTopoInicial, int margemTopoTotal, int maxCaracteres, List<ParametrosTexto> textosFormatados) {
		int tamanhoFonte = getTamanhoFonte(texto.fonte);

		int numeroLinhas = 0;
		int reajustePosY = 0;
		int indiceString = 0;
		for (int i = 0; i < texto.conteudo.length(); i += indiceString) {
			if (i > 0) {
				reajustePosY += tamanhoFonte;
			}
			// Baseline Y position. For FONTE2 with no margins, the first line is at (int)(48 /
			// 1.3) = 36, and each later line adds 48.
			texto.margemTopo = ((int) (tamanhoFonte / (1.3)) + margemTopoInicial + margemTopoTotal) + reajustePosY;

			String conteudo = texto.conteudo;
			int pular = 1;
			// Text that fits within maxCaracteres is added whole, as a single line.
			if (conteudo.length() > maxCaracteres) {
				String linha = conteudo.substring(i, conteudo.length() >= (i + maxCaracteres) ? (i + maxCaracteres) : conteudo.length()).trim();
				int fimDaUltimaPalavra = conteudo.length() - i > maxCaracteres ? linha.lastIndexOf(" ") :-1;
				if (fimDaUltimaPalavra == -1 && conteudo.length() - i > maxCaracteres && linha.length() == maxCaracteres && maxCaracteres > 0
						&& conteudo.charAt(i + maxCaracteres) != ' ') {
					pular = 0;
				}
				conteudo = linha.substring(0, fimDaUltimaPalavra != -1 ? fimDaUltimaPalavra : linha.length());
			}
			indiceString = conteudo.length() + pular;
			textosFormatados.add(new ParametrosTexto(conteudo, texto.fonte, texto.estilo, texto.margemEsquerda, texto.margemTopo));
			numeroLinhas++;
		}
		return numeroLinhas;
	}

	private int[][] getPixels(T imagem) {
		int largura = getLargura(imagem);
		int altura = getAltura(imagem);

		int[][] pixels = new int[altura][largura];
		for (int linha = 0; linha < altura; linha++) {
			for (int coluna = 0; coluna < largura; coluna++) {
				pixels[linha][coluna] = getPixel(imagem, linha, coluna);
			}
		}
		return pixels;
	}

	private byte[] retornaFragmentoImagem(int y, int x, int[][] imagem) {
		byte[] fragmentos = new byte[]{0, 0, 0};
		int i = 0;
		// Each of the 3 bytes covers 8 vertical pixels, with the top pixel in the high bit. Rows
		// past the image height stay 0, so the last band is padded with blank rows.
		for (int yy = y; yy < y + 24 && i < 3; yy += 8, i++) {
			byte fragmento = 0;
			for (int b = 0; b < 8; b++) {
				int yyy = yy + b;
				if (yyy >= imagem.length)
					continue;

				int bit = imagem[yyy][x];
				boolean v = deveImprimir(bit);
				fragmento |= (byte) ((v ? 1 : 0) << (7 - b));
			}
			fragmentos[i] = fragmento;
		}
		return fragmentos;
	}

	/**
	 * Pixels are read as ARGB. Any alpha below 255 counts as blank. Rec. 601 luminance below 162
	 * is printed, so pure red (0.299 × 255 = 76) is printed.
	 */
	private boolean deveImprimir(int bit) {
		int LIMIAR_CHEIO = 162;

		int alfa = (bit >> 24) & 0xff;
		boolean transparente = alfa != 255;
		if (transparente) {
			return false;
		}

		int vermelho = (bit >> 16) & 0xff;
		int verde = (bit >> 8) & 0xff;
		int azul = bit & 0xff;
		int luminancia = (int) (0.299 * vermelho + 0.587 * verde + 0.114 * azul);

		return luminancia < LIMIAR_CHEIO;
	}

	public static class ParametrosTexto {
		public String conteudo;
		public DaldanorImpressao.Fonte fonte;
		public DaldanorImpressao.Estilo estilo;
		public int margemEsquerda;
		public int margemTopo;

		public ParametrosTexto(String texto, DaldanorImpressao.Fonte fonte, DaldanorImpressao.Estilo estilo, int margemEsquerda, int margemTopo) {
			this.conteudo = texto;
			this.fonte = fonte;
			this.estilo = estilo;
			this.margemEsquerda = margemEsquerda;
			this.margemTopo = margemTopo;
		}
	}
}
