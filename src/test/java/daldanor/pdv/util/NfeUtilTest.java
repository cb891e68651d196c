package daldanor.pdv.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.entidades.Uf;
import daldanor.nf.NFCeInfoUrlQrCode;
import daldanor.nf.NFCeUrlQrCode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

public class NfeUtilTest {

	/*
	 * Key without its digit: 35 2405 12345678000195 65 001 000000123 9 00001235 (43 digits).
	 * Module 11, weights 2..9 from the right digit and again: the digits under each weight add up to
	 * w2=30 w3=16 w4=11 w5=4 w6=1 w7=18 w8=13 w9=15, so the sum is
	 * 60+48+44+20+6+126+104+135 = 543; 543 = 11*49 + 4, and the digit is 11 - 4 = 7.
	 * With number 122 the last digit of nNF (weight 3) drops by one: 543 - 3 = 540 = 11*49 + 1, and a
	 * remainder of 0 or 1 gives the digit 0 (not 10).
	 */
	@Test
	public void montaAChaveDeAcessoComODigitoModulo11() {
		assertEquals("35240512345678000195650010000001239000012357",
				NfeUtil.chaveUtil("35", "12.345.678/0001-95", "65", 1, 123, "9", "1235", "2405"));
		assertEquals("35240512345678000195650010000001229000012350",
				NfeUtil.chaveUtil("35", "12345678000195", "65", 1, 122, "9", "1235", "2405"));
	}

	@Test
	public void montaOQrCodeDeContingenciaComOEnderecoDaUf() throws Exception {
		NFCeUrlQrCode urls = new NFCeInfoUrlQrCode().getNFCeInfo(Uf.SP);
		assertEquals("https://www.nfce.fazenda.sp.gov.br/qrcode", urls.getUrlQRCodeProducao());
		assertEquals("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode", urls.getUrlQRCodeHomolagacao());
		assertEquals("https://www.homologacao.nfce.fazenda.sp.gov.br/consulta", urls.getUrlConsultaHomologacao());

		String chave = NfeUtil.chaveUtil("35", "12345678000195", "65", 1, 123, "9", "1235", "2405");
		String qrCode = NfeUtil.getCodeQRCodeContingencia(chave, "2", "03", "10.50", "ABC", "000001", "CSC9", urls.getUrlQRCodeHomolagacao());
		// version 2, offline: key|2|environment|day|total|digest value in hex|token id without zeros, then
		// |SHA-1 in upper-case hex of those parameters followed by the CSC
		String parametros = chave + "|2|2|03|10.50|414243|1";
		String hash = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest((parametros + "CSC9").getBytes(StandardCharsets.UTF_8)));
		assertEquals(urls.getUrlQRCodeHomolagacao() + "?p=" + parametros + "|" + hash, qrCode);
	}
}
