package daldanor.common.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utl {

	private static final DecimalFormatSymbols PT_BR = DecimalFormatSymbols.getInstance(new Locale("pt", "BR"));

	private Utl() {
	}

	/**
	 * Brazilian form with 2 places: 1234.5 gives "1.234,50".
	 */
	public static String formataMoeda(double valor) {
		return new DecimalFormat("#,##0.00", PT_BR).format(valor);
	}

	/**
	 * Reads a money text: "1.234,56" gives 1234.56; without a comma the dot is the decimal point
	 * ("3.5" gives 3.5). Null or blank gives 0.
	 */
	public static Double formataMoeda(String texto) {
		if (texto == null || texto.isBlank())
			return 0D;
		String t = texto.trim();
		if (t.contains(","))
			t = t.replace(".", "").replace(',', '.');
		return Double.valueOf(t);
	}

	/**
	 * Brazilian form with 3 places: 1.5 gives "1,500".
	 */
	public static String formataQtde(double qtde) {
		return new DecimalFormat("#,##0.000", PT_BR).format(qtde);
	}

	public static boolean fracionado(double qtde) {
		return qtde != Math.floor(qtde);
	}

	public static String lpad(String texto, char c, int tamanho) {
		return StringUtil.lpad(texto, c, tamanho);
	}

	public static String rpad(String texto, char c, int tamanho) {
		return StringUtil.rpad(texto, c, tamanho);
	}

	public static String zeropad(int valor, int tamanho) {
		return StringUtil.lpad(String.valueOf(valor), '0', tamanho);
	}

	/**
	 * 000.000.000-00; text without 11 digits comes back as it is.
	 */
	public static String formataCPF(String cpf) {
		return FormattersUtils.CPF.format(cpf);
	}

	/**
	 * 00.000.000/0000-00; text without 14 digits comes back as it is.
	 */
	public static String formataCNPJ(String cnpj) {
		return FormattersUtils.CNPJ.format(cnpj);
	}
}
