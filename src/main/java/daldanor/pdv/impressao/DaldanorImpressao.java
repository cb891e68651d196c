package daldanor.pdv.impressao;

import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.impressao.dispositivo.DispositivoTipo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every printer: the layouts (Impressao*) write through these calls and imprimir() sends
 * what was gathered since iniciaImpressora().
 */
public abstract class DaldanorImpressao {

	public enum Alinhamento { ESQUERDA, CENTRO, DIREITA }

	public enum Estilo { NORMAL, NEGRITO }

	/** FONTE1 is the printer's large font (12x24 dots), FONTE2 the condensed one (9x17 dots). */
	public enum Fonte { FONTE1, FONTE2 }

	public enum Tamanho { NORMAL, DOBRA_ALTURA, DOBRA_TAMANHO }

	/** QR module size: TAMANHO1 is the smallest module (for long contents), TAMANHO5 the largest. */
	public enum TamanhoQRCode { TAMANHO1, TAMANHO2, TAMANHO3, TAMANHO4, TAMANHO5 }

	/** TIPOA and TIPOC are the CODE128 code sets A and C. */
	public enum BarcodeTipo { TIPOA, TIPOC, TIPOEAN13 }

	public enum BarcodeImprimirTexto { SEMTEXTO, EMAIXO }

	public enum AlturaBarCode { TAMANHO1, TAMANHO2 }

	public enum LarguraBarCode { TAMANHO1, TAMANHO2 }

	/** Characters per line: index 0 for FONTE1, index 1 for FONTE2. 48/64 is an 80 mm roll. */
	protected int[] TOTAL_CARACTER_LINHA = { 48, 64 };

	/** Simulated printing time in milliseconds, used by the emulator. */
	protected long delay;

	protected DispositivoTipo dispositivoImpressao;

	private DaldanorImpressaoImagem<?> impressaoImagem;

	private Map<String, Byte> retorno;

	protected DaldanorImpressao() {
		if (PdvFabrica.getInstance() != null) {
			impressaoImagem = PdvFabrica.getInstance().getImpressaoImagem();
		}
	}

	public abstract void iniciaImpressora();

	public abstract void imprimeTexto(String texto, Fonte fonte, Estilo estilo, Tamanho tamanho, Alinhamento alinhamento);

	public abstract void imprimeQRCode(String valor, Alinhamento alinhamento, TamanhoQRCode tamanhoQRCode);

	public abstract void imprimeCodigoBarra(String codigoBarra, Alinhamento alinhamento, BarcodeImprimirTexto impTexto, BarcodeTipo tipo);

	public abstract void imprimeCodigoBarra(String codigoBarra, Alinhamento alinhamento, BarcodeImprimirTexto impTexto, BarcodeTipo tipo,
			AlturaBarCode altura, LarguraBarCode largura);

	public abstract <T> void imprimeImagem(T imagem, int largura, int altura);

	public abstract void avancaLinha();

	public abstract void ativaCorte();

	public abstract void abreGaverta();

	/** Raw command bytes, written as they are among the text. */
	public abstract void setComandoExtra(byte[] comando);

	public abstract void imprimeLinhaSeparador(Fonte fonte, Estilo estilo, Tamanho tamanho);

	public abstract void imprimeLinhaSeparadorSecao(Fonte fonte, Estilo estilo, Tamanho tamanho);

	public abstract DaldanorStatusImpressora validaStatusGaveta(DaldanorStatusImpressora.Status statusValidarGaveta);

	public abstract DaldanorStatusImpressora validaStatusImpressora(DaldanorStatusImpressora.Status statusValidar);

	public abstract void imprimir();

	/** Characters the printer cannot take as they are, with the byte that replaces each; none here. */
	protected Map<String, Byte> getRetorno() {
		return new HashMap<>();
	}

	public int getCaracterFonte1() {
		return TOTAL_CARACTER_LINHA[0];
	}

	public int getCaracterFonte2() {
		return TOTAL_CARACTER_LINHA[1];
	}

	/** 58 mm rolls take 32 (up to 40) columns in FONTE1; 80 mm rolls 42 or more. */
	public boolean isImpressao80mm() {
		return TOTAL_CARACTER_LINHA[0] >= 42;
	}

	@SuppressWarnings("unchecked")
	public <T> DaldanorImpressaoImagem<T> getImpressaoImagem() {
		return (DaldanorImpressaoImagem<T>) impressaoImagem;
	}

	public void setImpressaoImagem(DaldanorImpressaoImagem<?> impressaoImagem) {
		this.impressaoImagem = impressaoImagem;
	}

	/**
	 * One byte per character: a character found in getRetorno() takes its byte, other ASCII
	 * characters stay, and anything else becomes '?'.
	 */
	protected byte[] converterStringToByte(String texto) {
		if (retorno == null) {
			retorno = getRetorno();
		}
		byte[] bytes = new byte[texto.length()];
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			Byte b = retorno.get(String.valueOf(c));
			bytes[i] = b != null ? b : c < 128 ? (byte) c : (byte) '?';
		}
		return bytes;
	}

	/**
	 * Asks the printer for its status. With aguardaCorrecao, a status that stops printing (no
	 * paper, cover open, offline) is asked again every second for up to 30 seconds, giving the
	 * operator time to fix it.
	 */
	protected DaldanorStatusImpressora statusImpressora(boolean aguardaCorrecao) {
		DaldanorStatusImpressora.Status consulta = dispositivoImpressao instanceof DispositivoImpressao
				&& ((DispositivoImpressao) dispositivoImpressao).getPdvDispositivoImpressao() == PdvDispositivoImpressao.DARUMADR800
				? new DaldanorStatusImpressora.ImpressoraDaruma() : new DaldanorStatusImpressora.Impressora();
		DaldanorStatusImpressora status = validaStatusImpressora(consulta);
		for (int i = 0; aguardaCorrecao && i < 30 && !permiteImprimir(status); i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
			status = validaStatusImpressora(consulta);
		}
		return status;
	}

	protected static boolean permiteImprimir(DaldanorStatusImpressora status) {
		return status == DaldanorStatusImpressora.OK || status == DaldanorStatusImpressora.POUCOPAPEL;
	}
}
