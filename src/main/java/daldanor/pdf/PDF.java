/*
 * Prints the sale through the normal receipt layout into a capturing emulator put in place of the
 * printer, then writes the captured lines as a PDF by hand. Each page holds up to 90 lines and is
 * as wide as the longest line and as tall as its own lines; all pages share one Courier font.
 */
package daldanor.pdf;

import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressoraEmuladorImpl;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.impressao.venda.ImpressaoCupom;
import daldanor.pdv.impressao.venda.ImpressaoCupomGenericaImp;
import daldanor.pdv.impressao.venda.ImpressaoCupomGenericaNFCe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sale's receipt as a PDF: the receipt layout is printed into a capturing emulator, and its
 * lines are set in Courier on pages the width of the roll.
 */
public class PDF {

	private static final int LINHAS_POR_PAGINA = 90;
	private static final double FONTE = 7, ENTRELINHA = 8.5, MARGEM = 14;

	private static PDF instance;

	public static PDF getInstance() {
		if (instance == null) {
			instance = new PDF();
		}
		return instance;
	}

	/** Writes the receipt to cupom_{coo}.pdf in a new temporary folder. */
	public File geraCupom(Venda venda) throws IOException {
		File arquivo = new File(Files.createTempDirectory("cupom").toFile(), "cupom_" + venda.getCoo() + ".pdf");
		Files.write(arquivo.toPath(), gera(Arrays.asList(capturaCupom(venda).split("\n"))));
		return arquivo;
	}

	/** The SAT/NFC-e choice is the one Impressoes makes for the printer. */
	private String capturaCupom(Venda venda) {
		PdvDaldanor pdv = PdvDaldanor.get();
		// The current printer is saved here and put back in finally, so an error while printing
		// does not leave the capture device installed.
		DispositivoImpressao anterior = pdv.getDispositivoImpressao();
		Captura captura = new Captura();
		DispositivoImpressao dispositivo = new DispositivoImpressao(PdvDispositivoImpressao.EMULADOR);
		dispositivo.setDaldanorImpressao(captura);
		pdv.setDispositivoImpressao(dispositivo);
		try {
			// The SAT layout is used when a SAT device exists and the sale is SAT or has no access
			// key; otherwise the NFC-e layout is used.
			boolean sat = pdv.getSatDaldanor() != null && (venda.isSat() || venda.getChaveCFe() == null || venda.getChaveCFe().isEmpty());
			ImpressaoCupom impressao = sat ? new ImpressaoCupomGenericaImp() : new ImpressaoCupomGenericaNFCe();
			impressao.imprimir(venda, false);
		} finally {
			pdv.setDispositivoImpressao(anterior);
		}
		return captura.texto.toString();
	}

	private static byte[] gera(List<String> linhas) throws IOException {
		// Width follows the longest line, with a floor of 40 columns. Courier glyphs are 0.6 em
		// wide, so 48 columns give 48 × 7 × 0.6 + 28 = 229.6 points.
		int colunas = linhas.stream().mapToInt(String::length).max().orElse(0);
		double largura = Math.max(colunas, 40) * FONTE * 0.6 + 2 * MARGEM;
		List<Integer> offsets = new ArrayList<>();
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// Ceiling division with at least one page: 91 lines give 2 pages.
		int paginas = Math.max(1, (linhas.size() + LINHAS_POR_PAGINA - 1) / LINHAS_POR_PAGINA);
		escreve(pdf, "%PDF-1.4\n");
		objeto(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < paginas; p++) {
			// Objects are numbered in writing order: 1 is the catalog, 2 the page tree, 3 the
			// font, then page p is 4+2p and its content is 5+2p, which these references must
			// match.
			kids.append(4 + 2 * p).append(" 0 R ");
		}
		objeto(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + paginas + " >>");
		objeto(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
		for (int p = 0; p < paginas; p++) {
			List<String> pagina = linhas.subList(p * LINHAS_POR_PAGINA, Math.min(linhas.size(), (p + 1) * LINHAS_POR_PAGINA));
			double altura = Math.max(pagina.size(), 1) * ENTRELINHA + 2 * MARGEM;
			StringBuilder conteudo = new StringBuilder("BT /F1 " + FONTE + " Tf " + ENTRELINHA + " TL " + MARGEM + " " + (altura - MARGEM - FONTE) + " Td\n");
			for (String linha : pagina) {
				// Backslashes are escaped before parentheses, so the backslashes added for
				// parentheses are not doubled. Each line is drawn, then T* moves down one
				// 8.5-point leading.
				conteudo.append('(').append(linha.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
			}
			conteudo.append("ET");
			objeto(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + largura + " " + altura + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * p) + " 0 R >>");
			// Encoded as ISO-8859-1, one byte per character, so /Length counts bytes; characters
			// outside that set become '?'.
			byte[] fluxo = conteudo.toString().getBytes(StandardCharsets.ISO_8859_1);
			objeto(pdf, offsets, "<< /Length " + fluxo.length + " >>\nstream\n" + new String(fluxo, StandardCharsets.ISO_8859_1) + "\nendstream");
		}
		int xref = pdf.size();
		StringBuilder tabela = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			tabela.append(String.format("%010d 00000 n \n", offset));
		}
		tabela.append("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		escreve(pdf, tabela.toString());
		return pdf.toByteArray();
	}

	private static void objeto(ByteArrayOutputStream pdf, List<Integer> offsets, String corpo) throws IOException {
		// pdf.size() before each object is its byte offset. Offsets are kept in object order, so
		// xref entry n is object n, after the free entry 0.
		offsets.add(pdf.size());
		escreve(pdf, offsets.size() + " 0 obj\n" + corpo + "\nendobj\n");
	}

	private static void escreve(ByteArrayOutputStream pdf, String texto) throws IOException {
		pdf.write(texto.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Emulator that keeps the printed text instead of handing it to the fiscal device. */
	private static class Captura extends DaldanorImpressoraEmuladorImpl {

		private final StringBuilder texto = new StringBuilder();

		Captura() {
			super(null);
		}

		/** A PDF has no cutter. */
		@Override
		public void ativaCorte() {
		}

		@Override
		public void imprimir() {
			for (byte b : dadosImprimir.toByteArray()) {
				// Keeps newlines and bytes from 0x20 up, read unsigned, and drops other control
				// bytes; each byte becomes the char with the same code, which matches the
				// ISO-8859-1 output.
				if (b == '\n' || (b & 0xFF) >= 0x20) {
					texto.append((char) (b & 0xFF));
				}
			}
			// Emptying the inherited buffer stops the next imprimir call from repeating text
			// already kept.
			dadosImprimir = new ByteArrayOutputStream();
		}
	}
}
