/*
 * Computes the MD5 hex digest of a stream through one static method, with no shared state.
 */
package daldanor.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DaldanorMD5 {

	private DaldanorMD5() {
	}

	/**
	 * MD5 of the rest of the stream, as 32 lowercase hex digits.
	 */
	public static String getMD5(InputStream in) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int lidos;
			// Reads 8 KB blocks until the end of the stream and hashes only the bytes each read
			// returned; the stream is not closed here.
			while ((lidos = in.read(buffer)) != -1)
				md.update(buffer, 0, lidos);
			StringBuilder sb = new StringBuilder();
			// "%02x" keeps leading zeros, so 0x0a gives "0a".
			for (byte b : md.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException(e);
		}
	}
}
