package daldanor.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtil {

	private MathUtil() {
	}

	public static double round2(double valor) {
		return Math.round(valor * 100d) / 100d;
	}

	public static double round3(double valor) {
		return Math.round(valor * 1000d) / 1000d;
	}

	public static double round4(double valor) {
		return Math.round(valor * 10000d) / 10000d;
	}

	/**
	 * Half-up to 2 places on the decimal value (1.005 gives 1.01); NaN and infinities come back
	 * unchanged.
	 */
	public static double round2HalfUp(double valor) {
		return escala(valor, RoundingMode.HALF_UP);
	}

	/**
	 * ABNT NBR 5891 rounding to 2 places: a tie goes to the even digit (2.125 gives 2.12, 2.135
	 * gives 2.14).
	 */
	public static double roundAbnt(double valor) {
		return escala(valor, RoundingMode.HALF_EVEN);
	}

	private static double escala(double valor, RoundingMode modo) {
		if (isNanOrInfinity(valor))
			return valor;
		return BigDecimal.valueOf(valor).setScale(2, modo).doubleValue();
	}

	/**
	 * Drops the fraction, towards zero.
	 */
	public static double trunc(double valor) {
		return valor < 0 ? Math.ceil(valor) : Math.floor(valor);
	}

	public static boolean isNanOrInfinity(Number valor) {
		return valor != null && (Double.isNaN(valor.doubleValue()) || Double.isInfinite(valor.doubleValue()));
	}

	/**
	 * "R$ " and the Brazilian form: 1234.5 gives "R$ 1.234,50".
	 */
	public static String formataValorMonetario(double valor) {
		return "R$ " + Utl.formataMoeda(valor);
	}
}
