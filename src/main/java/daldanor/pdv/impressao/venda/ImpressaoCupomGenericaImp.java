/*
 * Prints the fiscal footer of a sale receipt: consumer data, SAT serial number, emission date and
 * time, the access key as text and as barcodes, and a QR code. For a cancelled sale it first
 * prints a block for the sale's FECHADA record, framed by a cancellation heading. It then prints
 * the block for the record looked up by the sale's current situation, which runs for every sale.
 * The method reads the inherited state venda, daldanorImpressao, dispositivoImpressao and
 * qtdeCaracterFonte2, and each output goes straight to daldanorImpressao in call order.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ImpressaoCupomGenericaImp extends ImpressaoCupom {

	@Override
	protected void imprimeQrCode() {

		// Starts as an empty instance, so when no FECHADA record exists the cancelled block reads
		// from it instead of from null.
		VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();

		if(venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			// Takes the first record whose situation is FECHADA; break keeps later matches from
			// replacing it.
			for(VendaSATNFCe sat : venda.getSatNFCe()) {
				if(sat.getSituacao().equivalente(VendaSituacao.FECHADA)) {
					vendaSATNFCe = sat;
					break;
				}
			}

			// The heading is shorter unless the printer is set to 80 mm paper; the same text is
			// printed again to close the block.
			String cabecalho = (daldanorImpressao.isImpressao80mm() ? "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO" : "DADOS DO CUPOM CANCELADO");
			daldanorImpressao.imprimeTexto((cabecalho), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);
			// The total comes from the value emitted on the SAT record, not from the sale, while
			// the QR payload below uses the sale's net value.
			daldanorImpressao.imprimeTexto(("TOTAL " + MathUtil.formataValorMonetario(vendaSATNFCe.getValorEmitidoCFe())), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.ESQUERDA);

			String vAux = "";

			// The document is masked only when present. The name is appended after it, separated
			// by a space.
			vAux = vAux + ((vendaSATNFCe.getCpfCNPJEmitidoCFe() != null && !vendaSATNFCe.getCpfCNPJEmitidoCFe().equals("")) ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "");
			if(!vAux.equals(""))
				vAux = (FormattersUtils.getCpfCnpjfMask(vAux));
			vAux = vAux + ((venda.getNome() != null && !venda.getNome().equals("")) ? (vAux.equals("") ? "" : " ") + venda.getNome() : "");
			daldanorImpressao.imprimeTexto(("Consumidor: " + vAux), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);

			// The serial is zero-padded to nine digits and split into three groups, e.g. 12345
			// gives "000012345" and prints "000 012 345".
			vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
			daldanorImpressao.imprimeTexto(("Nº Série SAT " + vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9)), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL,
					DaldanorImpressao.Alinhamento.CENTRO);
			// Both parts format the same emission timestamp, giving "dd/MM/yyyy - HH:mm:ss".
			daldanorImpressao.imprimeTexto((new SimpleDateFormat("dd/MM/yyyy").format(vendaSATNFCe.getDataHoraEmissaoCFe())
					+ " - " + new SimpleDateFormat("HH:mm:ss").format(vendaSATNFCe.getDataHoraEmissaoCFe())), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);

			// The text lines and barcodes use the key returned by replaceChaveCFe, while the QR
			// payload uses getChaveCFe directly.
			String chave = replaceChaveCFe(vendaSATNFCe.getChaveCFe());
			String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);

			// The masked key goes on one line only if its length fits qtdeCaracterFonte2.
			// Otherwise characters 0–20 print as five groups of four and 20–44 as six groups, so
			// the key must hold at least 44 characters.
			if(this.qtdeCaracterFonte2 >= chaveFormatada.length()) //cabe-se em uma linha
				daldanorImpressao.imprimeTexto(chaveFormatada, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			else //não cabe em uma linha
			{
				String chaveParcial = chave.substring(0, 4) + " " + chave.substring(4, 8) + " " + chave.substring(8, 12) + " " + chave.substring(12, 16) + " " + chave.substring(16, 20);
				daldanorImpressao.imprimeTexto(chaveParcial, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);

				chaveParcial = chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " + chave.substring(32, 36) + " " + chave.substring(36, 40) + " " + chave.substring(40, 44);
				daldanorImpressao.imprimeTexto(chaveParcial, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			}

			// The three listed devices get the whole space-free key in one TIPOC barcode. Any
			// other device gets two TIPOA barcodes of 22 characters each, with a line feed after
			// each.
			switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
			case GPRINTER:
			case GERTECGS300:
			case GERTECGPOS720:
				daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", ""), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
				break;
			default:
				daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(0,22), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
				daldanorImpressao.avancaLinha();
				daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(22,44), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
				daldanorImpressao.avancaLinha();
				break;
			}
			// If building the payload throws, the error is logged and imprimeQRCode still receives
			// an empty string.
			String qrcode = "";
			try {
				// The fields are joined by "|": key, yyyyMMdd+HHmmss, net value and CPF/CNPJ, then
				// the signature as UTF-8 text. A null CPF/CNPJ leaves that field empty.
				qrcode = vendaSATNFCe.getChaveCFe() + "|"
						+ new SimpleDateFormat("yyyyMMdd").format(vendaSATNFCe.getDataHoraEmissaoCFe()) + new SimpleDateFormat("HHmmss").format(vendaSATNFCe.getDataHoraEmissaoCFe()) + "|"
						+ new DecimalFormat("0.00").format(venda.getValorLiquido()).replace(",", ".") + "|"
						+ (vendaSATNFCe.getCpfCNPJEmitidoCFe() != null ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "") + "|"
						+ new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8");
			} catch (Exception e) {
				DaldanorLogger.error("Erro na geração do QrCode", e);
			}

			daldanorImpressao.imprimeQRCode(qrcode, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.TamanhoQRCode.TAMANHO2);

			// A separator and the centred heading close the cancelled block before the block for
			// the current record.
			daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
			daldanorImpressao.imprimeTexto((cabecalho), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}

		// From here the code runs for every sale, cancelled or not.
		String vAux = "";

		// The record is looked up with the sale's current situation. For a cancelled sale this
		// block follows the FECHADA block above.
		vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());

		// Consumer lines print only for sales that are not cancelled, since the cancelled block
		// already printed them. Here the document and the name go on separate lines.
		if(!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			vAux = vAux + ((vendaSATNFCe.getCpfCNPJEmitidoCFe() != null && !vendaSATNFCe.getCpfCNPJEmitidoCFe().equals("")) ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "");
			if(!vAux.equals(""))
				vAux = (FormattersUtils.getCpfCnpjfMask(vAux));
			daldanorImpressao.imprimeTexto(("Consumidor: " + vAux), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
			// With no name, imprimeTexto is still called, with an empty string.
			vAux = (venda.getNome() != null && !venda.getNome().equals("")) ? venda.getNome() : "";
			daldanorImpressao.imprimeTexto(vAux, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}

		// Same nine-digit grouping as in the cancelled block.
		vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
		daldanorImpressao.imprimeTexto(("Nº Série SAT " + vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9)), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		daldanorImpressao.imprimeTexto((new SimpleDateFormat("dd/MM/yyyy").format(vendaSATNFCe.getDataHoraEmissaoCFe())
				+ " - " + new SimpleDateFormat("HH:mm:ss").format(vendaSATNFCe.getDataHoraEmissaoCFe())), DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);

		// As above, the printed key is the replaceChaveCFe result, and the QR payload uses the raw
		// key.
		String chave = replaceChaveCFe(vendaSATNFCe.getChaveCFe());
		String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);

		// Same fit rule as above: one masked line, or two lines of four-character groups covering
		// characters 0–44.
		if(this.qtdeCaracterFonte2 >= chaveFormatada.length()) //cabe-se em uma linha
			daldanorImpressao.imprimeTexto(chaveFormatada, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		else //não cabe em uma linha
		{
			String chaveParcial = chave.substring(0, 4) + " " + chave.substring(4, 8) + " " + chave.substring(8, 12) + " " + chave.substring(12, 16) + " " + chave.substring(16, 20);
			daldanorImpressao.imprimeTexto(chaveParcial, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);

			chaveParcial = chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " + chave.substring(32, 36) + " " + chave.substring(36, 40) + " " + chave.substring(40, 44);
			daldanorImpressao.imprimeTexto(chaveParcial, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL, DaldanorImpressao.Alinhamento.CENTRO);
		}

		// Same device split as above: one TIPOC barcode, or two 22-character TIPOA halves.
		switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
		case GPRINTER:
		case GERTECGS300:
		case GERTECGPOS720:
			daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", ""), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
			break;
		default:
			daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(0,22), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
			daldanorImpressao.avancaLinha();
			daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(22,44), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
			daldanorImpressao.avancaLinha();
			break;
		}

		String qrcode = "";
		try {
			// DecimalFormat "0.00" follows the default locale, so a comma separator is turned into
			// a dot, e.g. 12.5 gives "12,50" and then "12.50". A null CPF/CNPJ leaves an empty
			// field between the pipes.
			qrcode = vendaSATNFCe.getChaveCFe() + "|"
					+ new SimpleDateFormat("yyyyMMdd").format(vendaSATNFCe.getDataHoraEmissaoCFe()) + new SimpleDateFormat("HHmmss").format(vendaSATNFCe.getDataHoraEmissaoCFe()) + "|"
					+ new DecimalFormat("0.00").format(venda.getValorLiquido()).replace(",", ".") + "|"
					+ (vendaSATNFCe.getCpfCNPJEmitidoCFe() != null ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "") + "|"
					+ new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8");
		} catch (Exception e) {
			DaldanorLogger.error("Erro na geração do QrCode", e);

		}
		daldanorImpressao.imprimeQRCode(qrcode, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.TamanhoQRCode.TAMANHO2);
		// A final line feed follows the QR code. The cancelled block has none after its QR code,
		// because its separator line comes next.
		daldanorImpressao.avancaLinha();
	}
}
