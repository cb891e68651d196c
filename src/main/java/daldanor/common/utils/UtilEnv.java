/*
 * Each static method forwards unchanged to one shared implementation built when the class is first
 * initialized, so every caller uses that same instance.
 */
package daldanor.common.utils;

import daldanor.email.DaldanorEmail;
import daldanor.util.UtilEnvImpl;

/**
 * Static entry to the environment services (Base64, e-mail), which IUtilEnv describes and
 * daldanor.util.UtilEnvImpl provides.
 */
public final class UtilEnv {

	public interface IUtilEnv {
		String base64Decode(String encoded);

		String base64Encode(String plain);

		String base64Decode(byte[] encoded);

		String base64Encode(byte[] plain);

		DaldanorEmail getEmailInstance();

		byte[] base64DecodeByte(String base64);
	}

	/**
	 * Built once during class initialization; if construction throws, the class fails to
	 * initialize and every later call fails with it.
	 */
	private static final IUtilEnv ENV = new UtilEnvImpl();

	private UtilEnv() {
	}

	public static String base64Decode(String encoded) {
		return ENV.base64Decode(encoded);
	}

	public static String base64Decode(byte[] encoded) {
		return ENV.base64Decode(encoded);
	}

	public static String base64Encode(String plain) {
		return ENV.base64Encode(plain);
	}

	public static String base64Encode(byte[] plain) {
		return ENV.base64Encode(plain);
	}

	public static DaldanorEmail getEmailInstance() {
		return ENV.getEmailInstance();
	}
}
