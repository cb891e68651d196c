package daldanor.pdv.impressao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import daldanor.BancoTeste;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.AlturaBarCode;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeImprimirTexto;
import daldanor.pdv.impressao.DaldanorImpressao.BarcodeTipo;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.LarguraBarCode;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DaldanorImpressaoESCPOSTest {

	private static final int ESC = 0x1B, GS = 0x1D, LF = 0x0A;

	/** DLE EOT 2 and DLE EOT 4 (offline and paper status) go to the port before the buffer. */
	private static final int[] STATUS = { 0x10, 0x04, 0x02, 0x10, 0x04, 0x04 };

	@BeforeAll
	static void preparaPdv() throws Exception {
		BancoTeste.pdv();
	}

	/** The printer of the model on a file port, made by the factory as the PDV makes it. */
	private static DispositivoImpressao impressora(PdvDispositivoImpressao modelo, Path arquivo) {
		PdvDispositivo dispositivo = new PdvDispositivo();
		dispositivo.setTipo(PdvDispositivoTipo.IMPRESSORA);
		dispositivo.setModeloImpressao(modelo);
		dispositivo.setPorta(arquivo.toString());
		DispositivoImpressao impressora = (DispositivoImpressao) PdvFabrica.getInstance().criaDispositivo(dispositivo);
		PdvDaldanor.get().setDispositivoImpressao(impressora);
		return impressora;
	}

	private static byte[] bytes(int... valores) {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		for (int v : valores) {
			saida.write(v);
		}
		return saida.toByteArray();
	}

	private static byte[] junta(int[]... partes) {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		for (int[] p : partes) {
			saida.writeBytes(bytes(p));
		}
		return saida.toByteArray();
	}

	@Test
	public void alinhamentoEstiloCodigosDeBarraECorteNaGenerica() throws Exception {
		Path arquivo = Files.createTempFile("generica", ".prn");
		DaldanorImpressao impressao = impressora(PdvDispositivoImpressao.GENERIC, arquivo).getDaldanorImpressao();
		impressao.iniciaImpressora();
		impressao.imprimeTexto("Pão", Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.CENTRO);
		impressao.imprimeCodigoBarra("012345", Alinhamento.DIREITA, BarcodeImprimirTexto.EMAIXO, BarcodeTipo.TIPOC, AlturaBarCode.TAMANHO2, LarguraBarCode.TAMANHO2);
		impressao.imprimeCodigoBarra("7891000100103", Alinhamento.ESQUERDA, BarcodeImprimirTexto.SEMTEXTO, BarcodeTipo.TIPOEAN13);
		impressao.ativaCorte();
		impressao.imprimir();

		assertArrayEquals(junta(STATUS,
				// ESC @ (reset), ESC t 2 (code page 850), ESC 2 (default line spacing)
				new int[] { ESC, '@', ESC, 't', 2, ESC, '2' },
				// ESC a 1 centre, ESC M 1 font B, ESC E 1 bold, GS ! 0x11 double width and height; "ã" has no byte of its own here
				new int[] { ESC, 'a', 1, ESC, 'M', 1, ESC, 'E', 1, GS, '!', 0x11, 'P', 'a', 'o', LF },
				new int[] { ESC, 'M', 0, ESC, 'E', 0, GS, '!', 0, ESC, 'a', 0 },
				// ESC a 2 right, GS h height, GS w module width (2..6), GS H 2 text below, GS k 73 CODE128 with code set C
				new int[] { ESC, 'a', 2, GS, 'h', 80, GS, 'w', 3, GS, 'H', 2, GS, 'k', 73, 5, '{', 'C', 1, 23, 45, LF, ESC, 'a', 0 },
				// GS k 67 EAN13 with the 13 digits, narrowest valid module (2), no text
				new int[] { ESC, 'a', 0, GS, 'h', 50, GS, 'w', 2, GS, 'H', 0, GS, 'k', 67, 13, '7', '8', '9', '1', '0', '0', '0', '1', '0', '0', '1', '0', '3', LF, ESC, 'a', 0 },
				// GS V 66 0: feed to the cutter and partial cut
				new int[] { GS, 'V', 66, 0 }), Files.readAllBytes(arquivo));
	}

	@Test
	public void epsonEscreveOsAcentosNaPagina850() throws Exception {
		Path arquivo = Files.createTempFile("epson", ".prn");
		DaldanorImpressao impressao = impressora(PdvDispositivoImpressao.EPSONTMT20, arquivo).getDaldanorImpressao();
		impressao.iniciaImpressora();
		impressao.imprimeTexto("Ação é", Fonte.FONTE1, Estilo.NORMAL, Tamanho.DOBRA_ALTURA, Alinhamento.ESQUERDA);
		impressao.imprimir();

		assertArrayEquals(junta(STATUS, new int[] { ESC, '@', ESC, 't', 2, ESC, '2' },
				new int[] { ESC, 'a', 0, ESC, 'M', 0, ESC, 'E', 0, GS, '!', 0x01, 'A', 0x87, 0xC6, 'o', ' ', 0x82, LF },
				new int[] { ESC, 'M', 0, ESC, 'E', 0, GS, '!', 0, ESC, 'a', 0 }), Files.readAllBytes(arquivo));
	}
}
