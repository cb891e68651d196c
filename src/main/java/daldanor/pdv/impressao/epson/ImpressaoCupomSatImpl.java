/*
 * Prints the closing part of a SAT fiscal coupon: the access key as text and as a CODE C barcode,
 * the QR code, and the serial number, date, consumer and app hint beside it. imprimeQrCode first
 * runs the cancelled-sale block, which works only for a cancelled sale and uses its FECHADA SAT
 * record. It then runs the block for the SAT record that matches the sale's current situation. On
 * most devices each block enters page mode, places the QR in one area and the text in a second
 * area to its right, and then calls retornaModoImpressao. All state comes from inherited fields:
 * venda, daldanorImpressao, dispositivoImpressao and qtdeCaracterFonte2.
 */
package daldanor.pdv.impressao.epson;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.venda.ImpressaoCupom;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Classe referente a impressao do cupom de venda do SAT.
 *
 */
public class ImpressaoCupomSatImpl extends ImpressaoCupom {
	
	/**
	 * Imprime QRCODE de Venda Cancelada e Fechada
	 */
	@Override
	protected void imprimeQrCode(){
		//Senario onde uma venda fechada foi cancelada
		//Ele deve imprimir o QR Code da venda cancelada e  logo abaixo
		//imprimir o QR Code da venda fechada!
		imprimeQrCodeVendaCancelada();
		
		//Imprime o QR Code e código de barras equivalente a chave do CF-e
		imprimeQrCodeVendaFechada();
	}
		
	
	/**
	 * Prints the key, barcode, QR and side text for the SAT record returned by
	 * venda.getVendaSATNFCe for the sale's current situation, so on a cancelled sale it follows
	 * the cancelled block and prints the cancellation record.
	 */
	private void imprimeQrCodeVendaFechada(){
		//Trata o QR Code somente se tiver algum resultado de uma transação do SAT
		VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();
		
		//Busca pela venda na situação atual da venda
		vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
		// Nothing at all is printed when there is no record for the situation or its key is empty.
		if (vendaSATNFCe != null && !StringUtil.nullOrEmpty(vendaSATNFCe.getChaveCFe())) {
			
			//Utiliza para codigo de barras
			String chave = replaceChaveCFe(vendaSATNFCe.getChaveCFe());
			
			//Utiliza para imprimir a chave em valores alphanumericos
			String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);
			
			//Imprimindo a chave formatada...
			if (qtdeCaracterFonte2 >= chaveFormatada.length()) {
				// The masked key fits on one FONTE2 line only when qtdeCaracterFonte2 is at least
				// its length.
				daldanorImpressao.imprimeTexto(chaveFormatada, 
						DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			}
			else{
				//imprime em duas vezes
				
				//Primeira linha
				String chaveParcial = chave.substring(0, 4) + " " + 
									chave.substring(4, 8) + " " + 
									chave.substring(8, 12) + " " + 
									chave.substring(12, 16) + " " + 
									chave.substring(16, 20);
				// The split needs a key of at least 44 characters, or substring throws; characters
				// 0 to 19 give five groups of four (24 chars) and characters 20 to 43 give six
				// groups (29 chars) on the next line.
				daldanorImpressao.imprimeTexto(chaveParcial, 
						DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
				
				//Segunda linha
				chaveParcial = chave.substring(20, 24) + " " + 
							   chave.substring(24, 28) + " " + 
							   chave.substring(28, 32) + " " + 
							   chave.substring(32, 36) + " " + 
							   chave.substring(36, 40) + " " + 
							   chave.substring(40, 44);
				daldanorImpressao.imprimeTexto(chaveParcial, 
						DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			}
			
			//Imprimindo a chave em codigo de barras...
			daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO,
					DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
			
			//Gera o QRCode...
			String qrCode = getQrCode(vendaSATNFCe);
			
			
			// POSTECH_POSK210A prints the QR inline after a line feed; other devices switch to
			// page mode with an area at x 8, y 8, width 385 and a height computed from the QR
			// content, so that imprimeTextoVenda can place its text beside it.
			switch(dispositivoImpressao.getPdvDispositivoImpressao()) {
			case POSTECH_POSK210A:
				daldanorImpressao.avancaLinha();
				break;
            default:
				defineModoPagina();
				defineAreaImpressao(8, 8, 385, getAlturaCalculadaAreaQrCode(qrCode));
				break;
			}
			
			// The QR module size is picked from the content length, so a longer string (longer
			// signature, CPF/CNPJ present) can give a smaller size.
			DaldanorImpressao.TamanhoQRCode tamanhoQrCodeModoPagina = getTamanhoQrCodeModoPagina(qrCode.length());
			
			//Imprime o QR Code
			daldanorImpressao.imprimeQRCode(qrCode, DaldanorImpressao.Alinhamento.CENTRO, tamanhoQrCodeModoPagina);

			// On POSTECH_POSK210A the extra line feed separates the QR from the text that follows,
			// since there is no page area there.
			switch(dispositivoImpressao.getPdvDispositivoImpressao()) {
			case POSTECH_POSK210A:
				daldanorImpressao.avancaLinha();
				break;
			default:
				break;
			}
			
			// Must run before retornaModoImpressao, because on page-mode devices it defines its
			// own print area within the same page.
			imprimeTextoVenda(vendaSATNFCe);
			
			// Leaves page mode after the QR and the side text have been laid out.
			retornaModoImpressao();
		}
	}
	
	
	/**
	 * Prints the consumer, SAT serial, emission date and app hint; the consumer and hint lines
	 * depend on the sale's current situation, not on the record passed in.
	 */
	private void imprimeTextoVenda(VendaSATNFCe vendaSATNFCe){
		switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
		case GENERIC:
		case GPRINTER:
			break;
		default:
			String qrCode = getQrCode(vendaSATNFCe);
			int alturaCalculadaAreaQrCode = getAlturaCalculadaAreaQrCode(qrCode);
			
			// The text area starts at x 250 on Bematech models and x 300 otherwise, 20 from the
			// top, 500 wide, with the same height as the QR area, so the text sits to the right of
			// the QR; GENERIC and GPRINTER skip this and print below.
			int margemEsquerda = dispositivoImpressao.isModeloBematech()?250:300;
			defineAreaImpressao(margemEsquerda, 20, 500, alturaCalculadaAreaQrCode);
			break;
		}
		
		String vAux = "";
		
		//CPF na nota.
		if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
			// A null or empty CPF/CNPJ leaves vAux empty, and then neither the consumer line nor
			// the name line is printed.
			vAux += (StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "" : venda.getCpfCnpj());
			if (!StringUtil.nullOrEmpty(vAux)) {
				vAux = FormattersUtils.getCpfCnpjfMask(vAux);
				daldanorImpressao.imprimeTexto("Consumidor: " + vAux, 
											DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
				// The name line is still sent when the name is null or empty, as an empty string.
				vAux = venda.getNome() != null && !venda.getNome().equals("") ? 
						venda.getNome() : "";
				daldanorImpressao.imprimeTexto(vAux, 
						DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
			}
		}
		
		//Nº SERIE
		vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
		// The serial is zero-padded to nine digits and grouped by three, e.g. 12345 becomes
		// "000012345" and prints as "000 012 345"; a serial above nine digits would make
		// substring(6, 9) drop the rest.
		String nSerie = "N\u00ba S\u00e9rie SAT "+ vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9);
		daldanorImpressao.imprimeTexto(nSerie, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
		
		//Data da emissão
		daldanorImpressao.imprimeTexto(DateUtils.dateTimeCompleteToStr(vendaSATNFCe.getDataHoraEmissaoCFe()), 
				DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
		
		// A blank line separates the emission data from the app hint.
		daldanorImpressao.avancaLinha();
		//Conforme layout diferentes para as impressoras. (console e Bematech)
		if (venda.getSituacao().equals(VendaSituacao.FECHADA)) {
			// Narrower paper gets the hint broken into three fixed lines; 80mm paper uses a
			// wrapping chosen per device below.
			if (!daldanorImpressao.isImpressao80mm()) { //para caixas
				daldanorImpressao.imprimeTexto("Consulte o QR Code pelo Aplicativo 'De", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
				daldanorImpressao.imprimeTexto("olho na nota',dispon\u00edvel na AppleStore", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
				daldanorImpressao.imprimeTexto(" e Play Store(Android)", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			} else {
				// POSTECH_POSK210A fits the text in two lines, the Bematech MP4200 models use
				// three, and all other devices use four shorter lines.
				switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
				case POSTECH_POSK210A:
					daldanorImpressao.imprimeTexto("Consulte o QR Code pelo APP 'De olho na nota',", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					daldanorImpressao.imprimeTexto("dispon\u00edvel na AppleStore e Play Store(Android)", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					break;
				case BEMATECHMP4200: 
				case BEMATECHMP4200HS: 
					daldanorImpressao.imprimeTexto("Consulte o QR Code pelo APP ", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					daldanorImpressao.imprimeTexto("'De olho na nota', dispon\u00edvel na ", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					daldanorImpressao.imprimeTexto("AppleStore e Play Store(Android)", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					break;
				default:
					daldanorImpressao.imprimeTexto("Consulte o QR Code pelo", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					daldanorImpressao.imprimeTexto("APP 'De olho na nota',", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					daldanorImpressao.imprimeTexto("dispon\u00edvel na AppleStore", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					daldanorImpressao.imprimeTexto("e Play Store(Android)", DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
					break;
				}
			}
		}
	}

	
	/**
	 * Prints a "cancelled coupon" header, the total, the key and the QR of the FECHADA SAT record,
	 * and returns at once for any sale that is not cancelled.
	 */
	private void imprimeQrCodeVendaCancelada(){
		if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			//fora do contexto
			return;
		}
		
		//Trata o QR Code somente se tiver algum resultado de uma transação do SAT
		VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();
		
		//Primeiro vamos procurar pela Venda FECHADA que foi cancelada!
		for (VendaSATNFCe sat : venda.getSatNFCe()) {
			// The first record equivalent to FECHADA is used; if none matches, the new empty
			// instance created above is printed as is.
			if (sat.getSituacao().equivalente(VendaSituacao.FECHADA)) {
				vendaSATNFCe = sat;
				break;
			}
		}
		
		// "Dados do cupom cancelado"
		daldanorImpressao.imprimeTexto("DADOS DO CUPOM FISCAL ELETR\u00d4NICO CANCELADO", 
									 DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
		
		//TOTAL R$ 0,00
		daldanorImpressao.imprimeTexto("TOTAL "+ 
									MathUtil.formataValorMonetario(vendaSATNFCe.getValorEmitidoCFe()), 
									 DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
		
		//Utiliza para codigo de barras
		String chave = replaceChaveCFe(vendaSATNFCe.getChaveCFe());
		
		//Utiliza para imprimir a chave em valores alphanumericos
		String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);		
		
		//Imprimindo a chave formatada...
		if (qtdeCaracterFonte2 >= chaveFormatada.length()) {
			daldanorImpressao.imprimeTexto(chaveFormatada, 
					DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}
		else{
			//imprime em duas vezes
			
			//Primeira linha
			String chaveParcial = chave.substring(0, 4) + " " + 
								chave.substring(4, 8) + " " + 
								chave.substring(8, 12) + " " + 
								chave.substring(12, 16) + " " + 
								chave.substring(16, 20);
			// Same two-line split as in the closed-sale path, with the same 44-character need.
			daldanorImpressao.imprimeTexto(chaveParcial, 
					DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			
			//Segunda linha
			chaveParcial = chave.substring(20, 24) + " " + 
					       chave.substring(24, 28) + " " + 
					       chave.substring(28, 32) + " " + 
					       chave.substring(32, 36) + " " + 
					       chave.substring(36, 40) + " " + 
					       chave.substring(40, 44);
			daldanorImpressao.imprimeTexto(chaveParcial, 
					DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}
		
		//Imprimindo a chave em codigo de barras...
		daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO,
				DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
		
	
		/** ===========================Inicio QR CODE =========================== **/
		//Gera o QRCode...
		String qrCode = getQrCode(vendaSATNFCe);
		
		// As in the closed-sale path, page mode is entered only for devices other than
		// POSTECH_POSK210A.
		switch(dispositivoImpressao.getPdvDispositivoImpressao()) {
		case POSTECH_POSK210A:
			daldanorImpressao.avancaLinha();
			break;
		default:
			defineModoPagina();
			defineAreaImpressao(8, 8, 385, getAlturaCalculadaAreaQrCode(qrCode));
			break;
		}
		
		// As in the closed-sale path, the size depends only on the QR string length.
		DaldanorImpressao.TamanhoQRCode tamanhoQrCodeModoPagina = getTamanhoQrCodeModoPagina(qrCode.length());
		
		daldanorImpressao.imprimeQRCode(qrCode, DaldanorImpressao.Alinhamento.CENTRO, tamanhoQrCodeModoPagina);
		
		switch(dispositivoImpressao.getPdvDispositivoImpressao()) {
		case POSTECH_POSK210A:
			daldanorImpressao.avancaLinha();
			break;
		default:
			break;
		}
		
		
		// Passing the FECHADA record makes the serial and date of the original sale print beside
		// the cancelled QR.
		imprimeTextoVenda(vendaSATNFCe);
		retornaModoImpressao();

	}
	
	/**
	 * Builds the QR content as chave|yyyyMMddHHmmss|valor|CPF/CNPJ|assinatura. The "HH" pattern
	 * gives hours 0 to 23, so a sale at midnight prints hour 00.
	 */
	private String getQrCode(VendaSATNFCe vendaSATNFCe){
		Date dataHoraEmissaoCfe = vendaSATNFCe.getDataHoraEmissaoCFe();
		String qrCode = "";
		try {
			// The value is formatted with two decimals and any comma is turned into a dot, e.g.
			// 12.5 becomes "12.50" under a comma-decimal locale; a null CPF/CNPJ leaves an empty
			// field, giving two adjacent bars.
			qrCode = (vendaSATNFCe.getChaveCFe() + "|" +
					new SimpleDateFormat("yyyyMMdd").format(dataHoraEmissaoCfe) +
					new SimpleDateFormat("HHmmss").format(dataHoraEmissaoCfe) + "|" +
					new DecimalFormat("0.00").format(vendaSATNFCe.getValorEmitidoCFe()).replace(",", ".") + "|" +
					(vendaSATNFCe.getCpfCNPJEmitidoCFe() != null ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "") + "|" +
					new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8"));
		} catch (Exception e) {
			// Any failure while building the string, such as a null date or signature, is logged
			// and the method returns the empty string, since qrCode is assigned only after the
			// whole concatenation succeeds.
			DaldanorLogger.error("Erro na gera\u00e7\u00e3o do QRCode", e);
		}	
		return qrCode;
	}

	@Override	  
	protected int getAlturaMinimaQRCodeBematech4200HS() {
		// Minimum QR area height used for the Bematech MP4200 HS.
		return 450;
	}

	@Override
	protected DaldanorImpressao.TamanhoQRCode[] getTamanhosQRCodeBematech4200HS() {
		// Candidate QR sizes for the Bematech MP4200 HS, in the order TAMANHO3, TAMANHO2,
		// TAMANHO1.
		return new DaldanorImpressao.TamanhoQRCode[] {
				DaldanorImpressao.TamanhoQRCode.TAMANHO3, 
				DaldanorImpressao.TamanhoQRCode.TAMANHO2, 
				DaldanorImpressao.TamanhoQRCode.TAMANHO1
		};
	}

	@Override
	protected int getAlturaMinimaInfoQRCode() {
		// The minimum height for the side text is 360 on BEMATECHMP4200, 230 on EPSONTMP80 and 420
		// on every other device.
		switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
			case BEMATECHMP4200: return 360;
			case EPSONTMP80: return 230;
			default: return 420;
		}  
	}
}
