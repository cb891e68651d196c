package daldanor.util;

public final class Util {

	private Util() {
	}

	/**
	 * A new array with the bytes of a followed by those of b.
	 */
	public static byte[] joinArray(byte[] a, byte[] b) {
		byte[] ret = new byte[a.length + b.length];
		System.arraycopy(a, 0, ret, 0, a.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}
}
