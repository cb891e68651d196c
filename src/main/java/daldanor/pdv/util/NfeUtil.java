package daldanor.pdv.util;

import br.com.swconsultoria.nfe.util.NFCeUtil;

import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class NfeUtil {

	private NfeUtil() {
	}

	/**
	 * The 44-digit NF-e / NFC-e access key: UF code, yyMM, CNPJ, model, series (3), number (9),
	 * emission type, numeric code (8) and the check digit.
	 */
	public static String chaveUtil(String codigoUf, String cnpj, String modelo, int serie, int numero, String tipoEmissao, String codigoNumerico, String anoMes) {
		String chave = codigoUf + anoMes + StringUtils.leftPad(cnpj.replaceAll("\\D", ""), 14, '0') + modelo
				+ StringUtils.leftPad(String.valueOf(serie), 3, '0') + StringUtils.leftPad(String.valueOf(numero), 9, '0')
				+ tipoEmissao + StringUtils.leftPad(codigoNumerico, 8, '0');
		return chave + digitoVerificador(chave);
	}

	/**
	 * Modulo 11 check digit of a key without it: weights 2 to 9 from the rightmost digit, repeated;
	 * remainders 0 and 1 give 0.
	 */
	public static int digitoVerificador(String chave) {
		int soma = 0, peso = 2;
		for (int i = chave.length() - 1; i >= 0; i--) {
			soma += (chave.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	/** The QR code text of an NFC-e emitted in offline contingency (layout 2). */
	public static String getCodeQRCodeContingencia(String chave, String ambiente, String dia, String valor, String digVal, String idToken, String csc, String url) throws NoSuchAlgorithmException {
		// the library takes the emission date-time (yyyy-MM-dd...) and reads the day from its characters 8 and 9
		return NFCeUtil.getCodeQRCodeContingencia(chave, ambiente, "0000-00-" + dia, valor, digVal, idToken, csc, url);
	}
}
