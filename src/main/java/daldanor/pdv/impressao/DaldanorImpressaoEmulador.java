/*
 * Emulates a receipt printer by storing every printed item as bytes in an in-memory buffer, while
 * adding an estimated print time in milliseconds to delay. Text and line feeds are appended, and
 * QR codes, barcodes and images become placeholder text. iniciaImpressora must run first to create
 * the buffer. imprimir then hands the buffer to the SAT or NF component, waits delay and starts a
 * new buffer.
 */
package daldanor.pdv.impressao;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.pdv.PdvDaldanor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class DaldanorImpressaoEmulador extends DaldanorImpressao {

	/**
	 * This is null until iniciaImpressora runs, so any write before that call fails.
	 */
	protected ByteArrayOutputStream dadosImprimir;

	@Override
	public void iniciaImpressora() {
		// delay is zeroed only here, so time added after later imprimir calls keeps accumulating
		// until this runs again.
		delay = 0;
		dadosImprimir = new ByteArrayOutputStream();
	}

	@Override
	public void imprimeTexto(String texto, Fonte fonte, Estilo estilo, Tamanho tamanho, Alinhamento alinhamento) {
		// Font, style, size and alignment are ignored, so only the text and a line feed are
		// stored.
		write(converterStringToByte(texto));
		avancaLinha();
	}

	@Override
	public void imprimeQRCode(String valor, Alinhamento alinhamento, TamanhoQRCode tamanhoQRCode) {
		// No line feed follows the placeholder, so the next item starts on the same line.
		write(converterStringToByte("AREA DESTINADA AO QR CODE"));
		delay += 250;
	}

	@Override
	public void imprimeCodigoBarra(String codigoBarra, Alinhamento alinhamento, BarcodeImprimirTexto impTexto,
			BarcodeTipo tipo) {
		imprimeCodigoBarra(codigoBarra, alinhamento, impTexto, tipo, AlturaBarCode.TAMANHO1,
				LarguraBarCode.TAMANHO1);
	}

	@Override
	public void imprimeCodigoBarra(String codigoBarra, Alinhamento alinhamento, BarcodeImprimirTexto impTexto,
			BarcodeTipo tipo, AlturaBarCode altura, LarguraBarCode largura) {
		write(converterStringToByte("AREA DESTINADA AO CODIGO DE BARRAS"));
		delay += 100;
	}

	@Override
	public <T> void imprimeImagem(T imagem, int largura, int altura) {
		write(converterStringToByte("AREA DESTINADA À IMAGEM"));
		avancaLinha();
		delay += 100;
	}

	@Override
	public void avancaLinha() {
		write(converterStringToByte("\n"));
		delay += 30;
	}

	@Override
	public void ativaCorte() {
		// Subtracts 14 for the label and splits the rest, so with 48 columns espacamento is (48 -
		// 14) / 2 = 17 on each side.
		int espacamento = (TOTAL_CARACTER_LINHA[0] - 14) / 2;
		imprimeTexto(" " + StringUtil.lpad("", '-', espacamento) + " Área do Corte "
				+ StringUtil.lpad("", '-', espacamento) + " ",
				Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL,
				Alinhamento.ESQUERDA);
	}

	@Override
	public void abreGaverta() {

	}

	@Override
	public void setComandoExtra(byte[] comando) {
		write(comando);
	}

    @Override
    public void imprimeLinhaSeparador(Fonte fonte, Estilo estilo, Tamanho tamanho) {
		// Padding one dash to the column count gives a full row, for example 48 dashes. FONTE1
		// uses index 0 and any other font uses 1, and together with the line feed this adds 60 ms.
		write(converterStringToByte(StringUtils.leftPad("-", TOTAL_CARACTER_LINHA[fonte == Fonte.FONTE1 ? 0 : 1], "-")));
        avancaLinha();
		delay += 30;
    }

	@Override
	public void imprimeLinhaSeparadorSecao(Fonte fonte, Estilo estilo, Tamanho tamanho) {
		write(converterStringToByte(StringUtils.leftPad("=", TOTAL_CARACTER_LINHA[fonte == Fonte.FONTE1 ? 0 : 1], "=")));
		avancaLinha();
	}

	@Override
	public DaldanorStatusImpressora validaStatusGaveta(DaldanorStatusImpressora.Status statusValidarGaveta) {
		return DaldanorStatusImpressora.OK;
	}

	@Override
	public DaldanorStatusImpressora validaStatusImpressora(DaldanorStatusImpressora.Status statusValidar) {
		return DaldanorStatusImpressora.OK;
	}

	@Override
	public void imprimir() {
		DaldanorStatusImpressora status = statusImpressora(false);
		// Any status other than OK or low paper returns early and keeps the buffer for a later
		// call.
		if (!Utils.in(status, DaldanorStatusImpressora.OK, DaldanorStatusImpressora.POUCOPAPEL))
			return;

		PdvDaldanor pdv = PdvDaldanor.get();
		// SAT takes precedence over NF, and with neither the bytes are discarded by the reset
		// below.
		if (pdv.getSatDaldanor() != null)
			pdv.getSatDaldanor().ImpressaoCupom(dadosImprimir);
		else if (pdv.getNfDaldanor() != null)
			pdv.getNfDaldanor().ImpressaoCupom(dadosImprimir);

		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still detect the interruption.
			Thread.currentThread().interrupt();
		}

		status = statusImpressora(true);
		// A repeated call resends the same buffer, because the buffer is only reset after this
		// point.
		if (status != DaldanorStatusImpressora.OK)
			imprimir();

		dadosImprimir = new ByteArrayOutputStream();
	}

	protected void write(byte[] bytes) {
		try {
			dadosImprimir.write(bytes);
		} catch (IOException e) {
			// The catch is only required because OutputStream.write(byte[]) declares IOException.
			e.printStackTrace();
		}
	}

}
