package daldanor.common.utils;

public final class FormattersUtils {

	/**
	 * Puts the digits of a value into the '#' places of a mask.
	 */
	public static final class Mascara {
		private final String mascara;
		private final int digitos;

		private Mascara(String mascara) {
			this.mascara = mascara;
			this.digitos = (int) mascara.chars().filter(c -> c == '#').count();
		}

		/**
		 * A value whose digit count does not fit the mask comes back as it is.
		 */
		public String format(String valor) {
			if (valor == null)
				return null;
			String num = valor.replaceAll("\\D", "");
			if (num.length() != digitos)
				return valor;
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (char c : mascara.toCharArray())
				sb.append(c == '#' ? num.charAt(i++) : c);
			return sb.toString();
		}
	}

	public static final Mascara CPF = new Mascara("###.###.###-##");
	public static final Mascara CNPJ = new Mascara("##.###.###/####-##");
	private static final Mascara CHAVE_ACESSO = new Mascara("#### #### #### #### #### #### #### #### #### #### ####");

	private FormattersUtils() {
	}

	/**
	 * The 44-digit access key in groups of 4 separated by spaces.
	 */
	public static String getChaveAcessoMask(String chave) {
		return CHAVE_ACESSO.format(chave);
	}

	/**
	 * CPF mask for 11 digits, CNPJ mask for 14; anything else as it is.
	 */
	public static String getCpfCnpjfMask(String cpfCnpj) {
		if (cpfCnpj == null)
			return null;
		return cpfCnpj.replaceAll("\\D", "").length() == 11 ? CPF.format(cpfCnpj) : CNPJ.format(cpfCnpj);
	}
}
