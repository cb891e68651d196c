package daldanor.common.utils;

public final class TiposUtl {

	private TiposUtl() {
	}

	/**
	 * A scale label is an EAN-13 starting with 2.
	 */
	public static boolean isEtiquetaBalanca(String codigo) {
		return codigo != null && codigo.length() == 13 && codigo.charAt(0) == '2' && codigo.chars().allMatch(Character::isDigit);
	}

	/**
	 * Optional minus sign, digits and an optional dot decimal part.
	 */
	public static boolean isNumeric(String valor) {
		return valor != null && valor.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * GTIN check digit: weights 3 and 1 alternate from the rightmost digit. Over 12 digits this is
	 * the EAN-13 digit.
	 */
	public static int calculaDigitoModulo10(String numero) {
		int soma = 0;
		int peso = 3;
		for (int i = numero.length() - 1; i >= 0; i--) {
			soma += (numero.charAt(i) - '0') * peso;
			peso = peso == 3 ? 1 : 3;
		}
		return (10 - soma % 10) % 10;
	}

	/**
	 * True when the last digit is calculaDigitoModulo10 of the others.
	 */
	public static boolean validaModulo10(String codigo) {
		if (codigo == null || codigo.length() < 2 || !codigo.chars().allMatch(Character::isDigit))
			return false;
		return calculaDigitoModulo10(codigo.substring(0, codigo.length() - 1)) == codigo.charAt(codigo.length() - 1) - '0';
	}

	/**
	 * Checks the verifying digits of an 11-digit CPF or a 14-digit CNPJ; punctuation is ignored.
	 */
	public static boolean validaCpfCnpj(String cpfCnpj) {
		if (cpfCnpj == null)
			return false;
		String num = cpfCnpj.replaceAll("[.\\-/ ]", "");
		if (!num.matches("\\d{11}|\\d{14}") || num.chars().distinct().count() == 1)
			return false;
		if (num.length() == 11)
			return digitoCpf(num, 9) == num.charAt(9) - '0' && digitoCpf(num, 10) == num.charAt(10) - '0';
		return digitoCnpj(num, 12) == num.charAt(12) - '0' && digitoCnpj(num, 13) == num.charAt(13) - '0';
	}

	private static int digitoCpf(String num, int tam) {
		int soma = 0;
		for (int i = 0; i < tam; i++)
			soma += (num.charAt(i) - '0') * (tam + 1 - i);
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	private static int digitoCnpj(String num, int tam) {
		int soma = 0;
		int peso = 2;
		for (int i = tam - 1; i >= 0; i--) {
			soma += (num.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
