/*
 * Prints the closing block of an NFC-e receipt: the contingency and cancellation banners, the
 * access key as text and as a barcode, the QR code, the consumer, the note number, series, issue
 * time and the authorization or cancellation protocol. It overrides imprimeQrCode and uses the
 * inherited venda, daldanorImpressao, dispositivoImpressao and qtdeCaracterFonte2. The two
 * contingency flags keep their values between calls on the same instance, so what one call prints
 * depends on the sale printed just before it.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class ImpressaoCupomGenericaNFCe extends ImpressaoCupomNFCe {

	/**
	 * Set on each call to true when the sale has a VendaSATNFCe in AGUARDANDO_ENVIO, and false
	 * otherwise; the next call reads it back through voltaContingencia.
	 */
	private boolean isContigencia;
	/**
	 * Holds isContigencia from the previous call. Example: call 1 has a pending record, so
	 * isContigencia is true and voltaContingencia false, giving 'Via Consumidor'; call 2 on the
	 * same instance sees voltaContingencia true and prints the establishment label and the
	 * contingency banner again.
	 */
	private boolean voltaContingencia;

	@Override
	protected void imprimeQrCode() {
		String vAux = "";

		// Must run before isContigencia is recomputed, or the previous call's value is lost.
		voltaContingencia = isContigencia;

		VendaSATNFCe vendaSATNFCeAguardEnvio = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO);
		if (vendaSATNFCeAguardEnvio != null) isContigencia = true;
		else isContigencia = false;

		daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
		if (isContigencia || voltaContingencia) {
			daldanorImpressao.imprimeTexto("EMITIDA EM CONTINGÊNCIA", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}
		if (venda.getSituacao() == VendaSituacao.CANCELADA) {
			daldanorImpressao.imprimeTexto("NFC-e CANCELADA", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}
		daldanorImpressao.imprimeTexto("Consulta pela Chave de Acesso em: ", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);

		// The record is looked up by the sale's current situation, so a cancelled sale reads the
		// record for CANCELADA; a null result throws at the next line.
		VendaSATNFCe vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
		if (!StringUtil.nullOrEmpty(vendaSATNFCe.getUrlChave())) {
			daldanorImpressao.imprimeTexto(vendaSATNFCe.getUrlChave(), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}
		
		String nF = replaceChaveCFe(vendaSATNFCe.getChaveCFe());

		
		String chaveFormatada = FormattersUtils.getChaveAcessoMask(nF);
		// The key is printed on one line only when the FONTE2 line width in characters is at least
		// the length of the masked key.
		if (qtdeCaracterFonte2 >= chaveFormatada.length()) {
			daldanorImpressao.imprimeTexto(chaveFormatada, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		} else {
			// chave nao cabe numa linha: imprime em duas linhas, em grupos de 4 digitos
			String chaveParcial;
			// This fallback needs at least 44 characters in nF: the first line holds characters
			// 0–19 in five groups of four, and the second holds 20–43 in six groups.
			chaveParcial = nF.substring(0, 4) + " " + nF.substring(4, 8) + " " + nF.substring(8, 12) + " " + nF.substring(12, 16) + " " + nF.substring(16, 20);
			daldanorImpressao.imprimeTexto(chaveParcial, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			chaveParcial = nF.substring(20, 24) + " " + nF.substring(24, 28) + " " + nF.substring(28, 32) + " " + nF.substring(32, 36) + " " + nF.substring(36, 40) + " " + nF.substring(40, 44);
			daldanorImpressao.imprimeTexto(chaveParcial, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}


		// The three listed printers take the whole key in one TIPOC barcode. Every other printer
		// gets two TIPOA barcodes of 22 characters each (0–21 and 22–43), each followed by a line
		// feed.
		switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
			case GERTECGPOS720:
			case GERTECGS300:
			case GPRINTER:
				daldanorImpressao.imprimeCodigoBarra(nF.replace(" ", ""), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
				break;
			default:
				daldanorImpressao.imprimeCodigoBarra(nF.replaceAll(" ", "").substring(0, 22), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
				daldanorImpressao.avancaLinha();
				daldanorImpressao.imprimeCodigoBarra(nF.replaceAll(" ", "").substring(22, 44), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
				daldanorImpressao.avancaLinha();
				break;
		}


		String qrcode = "";
		// If the signature bytes are null or cannot be decoded, the error is logged and the QR
		// code is still printed from an empty string.
		try {
			qrcode = new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8");
		} catch (Exception e) {
			DaldanorLogger.error("Erro na geração do QRCode", e);
		}
		
		daldanorImpressao.imprimeQRCode(qrcode, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.TamanhoQRCode.TAMANHO5);
		daldanorImpressao.avancaLinha();
		
		
		// A null or empty document prints 'NÃO IDENTIFICADO'; any other value goes through the
		// CPF/CNPJ mask.
		vAux = (venda.getCpfCnpj() != null && !venda.getCpfCnpj().equals("")) ? venda.getCpfCnpj() : "";
		if (!StringUtil.nullOrEmpty(vAux)) {
			vAux = FormattersUtils.getCpfCnpjfMask(vAux);
		}
		else vAux = "NÃO IDENTIFICADO";
		daldanorImpressao.imprimeTexto("Consumidor:", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		
		vAux = (venda.getNome() != null && !venda.getNome().equals("")) ? venda.getNome() : "";
		// Printed even when empty; when the name is missing, a line feed is added later in the
		// branch for sales that are not cancelled.
		daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		
		
		// The number is zero-padded to nine digits, so 123 prints as '000000123'; the series pads
		// the PDV code to three, so 5 prints as '005'.
		daldanorImpressao.imprimeTexto("NFC-e Nº: " + StringUtils.leftPad(venda.getnNF() + "", 9, "0"), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			daldanorImpressao.imprimeTexto("Série: " + StringUtils.leftPad(venda.getPdv().getCodigo() + "", 3, "0"), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			vAux = new SimpleDateFormat("dd/MM/yyyy").format(venda.getDataHora());
			vAux += " " + new SimpleDateFormat("HH:mm:ss").format(venda.getDataHora());
			daldanorImpressao.imprimeTexto("Emissão: " + vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);


			// The authorization protocol is printed only when neither this call nor the previous
			// one was in contingency. On 80mm paper the label and the protocol share one line;
			// otherwise they take two.
			if (!isContigencia && !voltaContingencia) {
				if (!daldanorImpressao.isImpressao80mm()) {
					daldanorImpressao.imprimeTexto("Protocolo de autorização:", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					daldanorImpressao.imprimeTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
				} else {
					daldanorImpressao.imprimeTexto("Protocolo de autorização: " + vendaSATNFCe.getProtocoloRetornoSefaz(), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
				}
			}

			else {
				// Reached when either flag is set: 'Via Consumidor' on the first contingency
				// print, and the establishment label when the previous call was in contingency.
				daldanorImpressao.imprimeTexto(!voltaContingencia ? "Via Consumidor" : "Via Estabeleciomento", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			}


			if (venda.getNome() == null || (venda.getNome() != null && venda.getNome().equals("")))
				daldanorImpressao.avancaLinha();

		} else if (!daldanorImpressao.isImpressao80mm()) {
			daldanorImpressao.imprimeTexto("Protocolo de cancelamento:", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			daldanorImpressao.imprimeTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		} else {
			daldanorImpressao.imprimeTexto("Protocolo de cancelamento: " + vendaSATNFCe.getProtocoloRetornoSefaz(), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}
	}

}
