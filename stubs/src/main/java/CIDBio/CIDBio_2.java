/*
 * Stands in for the Control iD fingerprint reader SDK (CIDBio). There is no reader: the finger
 * "placed on it" is the file named by the system property cidbio.dedo (or the environment
 * variable CIDBIO_DEDO), read when a capture starts. Without that file a capture ends in
 * ERROR_CAPTURE_TIMEOUT after three seconds. The template is the Base64 of the file's SHA-256, and
 * two templates score 0..10000 by the share of equal bytes, so the same file matches fully.
 */
package CIDBio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class CIDBio_2 {

	private static final long TEMPO_CAPTURA_MS = 3000;

	private volatile boolean cancelado;

	public RetCode Init() {
		return RetCode.SUCCESS;
	}

	public String GetErrorMessage(RetCode retCode) {
		return retCode == RetCode.SUCCESS ? "Sucesso" : "Tempo de captura esgotado";
	}

	public RetCode CancelCapture() {
		cancelado = true;
		return RetCode.SUCCESS;
	}

	public ImageAndTemplate CaptureImageAndTemplate() {
		cancelado = false;
		long fim = System.currentTimeMillis() + TEMPO_CAPTURA_MS;
		while (!cancelado && System.currentTimeMillis() < fim) {
			byte[] dedo = leDedo();
			if (dedo != null) {
				return new ImageAndTemplate(RetCode.SUCCESS, Base64.getEncoder().encodeToString(sha256(dedo)),
						Math.min(100, 40 + dedo.length / 64));
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return new ImageAndTemplate(RetCode.ERROR_CAPTURE_TIMEOUT, null, 0);
	}

	public MatchResult MatchTemplates(String template1, String template2) {
		byte[] a = Base64.getDecoder().decode(template1);
		byte[] b = Base64.getDecoder().decode(template2);
		int iguais = 0;
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			if (a[i] == b[i]) {
				iguais++;
			}
		}
		return new MatchResult(10000 * iguais / Math.max(1, Math.max(a.length, b.length)));
	}

	private static byte[] leDedo() {
		String caminho = System.getProperty("cidbio.dedo", System.getenv("CIDBIO_DEDO"));
		if (caminho == null || !Files.isRegularFile(Path.of(caminho))) {
			return null;
		}
		try {
			return Files.readAllBytes(Path.of(caminho));
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] sha256(byte[] dados) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(dados);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
