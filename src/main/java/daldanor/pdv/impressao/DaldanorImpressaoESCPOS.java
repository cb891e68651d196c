package daldanor.pdv.impressao;

import daldanor.common.exceptions.UserException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Printer spoken to in ESC/POS. Every call adds its commands to a buffer; imprimir() checks the
 * status and sends the buffer through the device's port in one write.
 */
public abstract class DaldanorImpressaoESCPOS extends DaldanorImpressao {

	private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private int espacamentoLinha;

	/** Columns from the settings, as "48" or "48;64" (FONTE1 and FONTE2); FONTE2 defaults to 4/3 of FONTE1. */
	protected void setTotalCaracterLinha(String colunas) {
		if (colunas == null) {
			return;
		}
		String[] numeros = colunas.replaceAll("[^0-9]+", " ").trim().split(" ");
		if (numeros[0].isEmpty()) {
			return;
		}
		int fonte1 = Integer.parseInt(numeros[0]);
		int fonte2 = numeros.length > 1 ? Integer.parseInt(numeros[1]) : fonte1 * 4 / 3;
		if (fonte1 > 0 && fonte2 > 0) {
			TOTAL_CARACTER_LINHA = new int[] { fonte1, fonte2 };
		}
	}

	/** Line spacing in dots (ESC 3 n); 0 keeps the printer's default. */
	protected void setEspacamentoLinha(int espacamentoLinha) {
		this.espacamentoLinha = Math.max(0, Math.min(255, espacamentoLinha));
	}

	@Override
	public void iniciaImpressora() {
		buffer = new ByteArrayOutputStream();
		// ESC @ resets the printer; ESC t 2 selects code page 850, the one the Epson table maps to.
		write(ESC, '@', ESC, 't', 2);
		write(espacamentoLinha > 0 ? new byte[] { ESC, '3', (byte) espacamentoLinha } : new byte[] { ESC, '2' });
	}

	@Override
	public void imprimeTexto(String texto, Fonte fonte, Estilo estilo, Tamanho tamanho, Alinhamento alinhamento) {
		if (texto == null) {
			texto = "";
		}
		alinha(alinhamento);
		write(ESC, 'M', fonte == Fonte.FONTE2 ? 1 : 0);
		write(ESC, 'E', estilo == Estilo.NEGRITO ? 1 : 0);
		write(GS, '!', tamanho == Tamanho.DOBRA_TAMANHO ? 0x11 : tamanho == Tamanho.DOBRA_ALTURA ? 0x01 : 0x00);
		write(converterStringToByte(texto));
		write(LF);
		write(ESC, 'M', 0, ESC, 'E', 0, GS, '!', 0, ESC, 'a', 0);
	}

	@Override
	public void imprimeQRCode(String valor, Alinhamento alinhamento, TamanhoQRCode tamanhoQRCode) {
		byte[] dados = valor.getBytes(StandardCharsets.UTF_8);
		int tamanho = dados.length + 3;
		alinha(alinhamento);
		// GS ( k: model 2, module size 3..7 dots, error correction level M, store the data, print it.
		write(GS, '(', 'k', 4, 0, '1', 'A', '2', 0);
		write(GS, '(', 'k', 3, 0, '1', 'C', 3 + tamanhoQRCode.ordinal());
		write(GS, '(', 'k', 3, 0, '1', 'E', '1');
		write(GS, '(', 'k', tamanho & 0xFF, (tamanho >> 8) & 0xFF, '1', 'P', '0');
		write(dados);
		write(GS, '(', 'k', 3, 0, '1', 'Q', '0');
		write(LF, ESC, 'a', 0);
	}

	@Override
	public void imprimeCodigoBarra(String codigoBarra, Alinhamento alinhamento, BarcodeImprimirTexto impTexto, BarcodeTipo tipo) {
		imprimeCodigoBarra(codigoBarra, alinhamento, impTexto, tipo, AlturaBarCode.TAMANHO1, LarguraBarCode.TAMANHO1);
	}

	@Override
	public void imprimeCodigoBarra(String codigoBarra, Alinhamento alinhamento, BarcodeImprimirTexto impTexto, BarcodeTipo tipo,
			AlturaBarCode altura, LarguraBarCode largura) {
		String codigo = codigoBarra.trim();
		alinha(alinhamento);
		write(GS, 'h', altura == AlturaBarCode.TAMANHO2 ? 80 : 50);
		// GS w takes a module width of 2 to 6 dots; 2 keeps a 22-character CODE128 within 80 mm.
		write(GS, 'w', largura == LarguraBarCode.TAMANHO2 ? 3 : 2);
		write(GS, 'H', impTexto == BarcodeImprimirTexto.EMAIXO ? 2 : 0);
		ByteArrayOutputStream dados = new ByteArrayOutputStream();
		if (tipo == BarcodeTipo.TIPOEAN13) {
			dados.writeBytes(codigo.getBytes(StandardCharsets.US_ASCII));
			write(GS, 'k', 67, dados.size());
		} else {
			if (tipo == BarcodeTipo.TIPOC && codigo.matches("([0-9]{2})+")) {
				// Code set C packs each pair of digits into one byte.
				dados.writeBytes(new byte[] { '{', 'C' });
				for (int i = 0; i < codigo.length(); i += 2) {
					dados.write(Integer.parseInt(codigo.substring(i, i + 2)));
				}
			} else {
				dados.writeBytes(new byte[] { '{', 'A' });
				dados.writeBytes(codigo.toUpperCase().getBytes(StandardCharsets.US_ASCII));
			}
			write(GS, 'k', 73, dados.size());
		}
		write(dados.toByteArray());
		write(LF, ESC, 'a', 0);
	}

	@Override
	public <T> void imprimeImagem(T imagem, int largura, int altura) {
		DaldanorImpressaoImagem<T> impressaoImagem = getImpressaoImagem();
		if (impressaoImagem != null && imagem != null) {
			write(impressaoImagem.retornaBitImageESCPOS(imagem, largura, altura));
		}
	}

	@Override
	public void avancaLinha() {
		write(LF);
	}

	@Override
	public void ativaCorte() {
		// GS V 66 0: feeds the paper to the cutter and makes a partial cut.
		write(GS, 'V', 66, 0);
	}

	@Override
	public void abreGaverta() {
		// ESC p 0: pulse on drawer pin 2, 50 ms on and 500 ms off; sent at once, outside the buffer.
		dispositivoImpressao.escreve(new byte[] { ESC, 'p', 0, 25, (byte) 250 });
	}

	@Override
	public void setComandoExtra(byte[] comando) {
		write(comando);
	}

	@Override
	public void imprimeLinhaSeparador(Fonte fonte, Estilo estilo, Tamanho tamanho) {
		imprimeTexto(linha('-', fonte, tamanho), fonte, estilo, tamanho, Alinhamento.ESQUERDA);
	}

	@Override
	public void imprimeLinhaSeparadorSecao(Fonte fonte, Estilo estilo, Tamanho tamanho) {
		imprimeTexto(linha('=', fonte, tamanho), fonte, estilo, tamanho, Alinhamento.ESQUERDA);
	}

	@Override
	public DaldanorStatusImpressora validaStatusGaveta(DaldanorStatusImpressora.Status statusValidarGaveta) {
		return consultaStatus(statusValidarGaveta);
	}

	@Override
	public DaldanorStatusImpressora validaStatusImpressora(DaldanorStatusImpressora.Status statusValidar) {
		return consultaStatus(statusValidar);
	}

	/**
	 * Sends the buffer. A printer that cannot print (no paper, cover open, offline) throws, and
	 * the buffer is kept for the next try.
	 */
	@Override
	public void imprimir() {
		DaldanorStatusImpressora status = statusImpressora(false);
		if (!permiteImprimir(status)) {
			throw new UserException(status.getDescricao());
		}
		dispositivoImpressao.escreve(buffer.toByteArray());
		buffer = new ByteArrayOutputStream();
	}

	/** A printer that does not answer in full is offline. */
	private DaldanorStatusImpressora consultaStatus(DaldanorStatusImpressora.Status consulta) {
		dispositivoImpressao.escreve(consulta.status());
		byte[] resposta = dispositivoImpressao.le(consulta.totalRetorno());
		return resposta.length < consulta.totalRetorno() ? DaldanorStatusImpressora.OFFLINE : consulta.retorno(resposta);
	}

	private String linha(char caracter, Fonte fonte, Tamanho tamanho) {
		int colunas = TOTAL_CARACTER_LINHA[fonte == Fonte.FONTE1 ? 0 : 1];
		return String.valueOf(caracter).repeat(tamanho == Tamanho.DOBRA_TAMANHO ? colunas / 2 : colunas);
	}

	private void alinha(Alinhamento alinhamento) {
		write(ESC, 'a', alinhamento == Alinhamento.CENTRO ? 1 : alinhamento == Alinhamento.DIREITA ? 2 : 0);
	}

	private void write(int... bytes) {
		for (int b : bytes) {
			buffer.write(b);
		}
	}

	private void write(byte[] bytes) {
		buffer.writeBytes(bytes);
	}
}
