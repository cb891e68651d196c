package daldanor.common.utils;

import daldanor.common.exceptions.EnvironmentException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean nullOrEmpty(String texto) {
		return texto == null || texto.isEmpty();
	}

	/**
	 * True when any of the texts is null or empty.
	 */
	public static boolean nullOrEmpty(String... textos) {
		for (String t : textos) {
			if (nullOrEmpty(t))
				return true;
		}
		return false;
	}

	public static String nvl(String texto, String padrao) {
		return texto != null ? texto : padrao;
	}

	/**
	 * Adds qtde spaces after texto (depois) or before it; a qtde of 0 or less adds none.
	 */
	public static String concatenaEspacoString(String texto, int qtde, boolean depois) {
		String espacos = qtde > 0 ? " ".repeat(qtde) : "";
		return depois ? texto + espacos : espacos + texto;
	}

	public static String lpad(String texto, char c, int tamanho) {
		return texto.length() >= tamanho ? texto : String.valueOf(c).repeat(tamanho - texto.length()) + texto;
	}

	public static String rpad(String texto, char c, int tamanho) {
		return texto.length() >= tamanho ? texto : texto + String.valueOf(c).repeat(tamanho - texto.length());
	}

	/**
	 * Substring clipped to the text: never throws for indexes past the end.
	 */
	public static String substring(String texto, int inicio, int fim) {
		if (texto == null)
			return null;
		int f = Math.min(fim, texto.length());
		return inicio >= f ? "" : texto.substring(Math.max(inicio, 0), f);
	}

	/**
	 * Joins the items with commas; null for a null list.
	 */
	public static String arrayListToString(List<?> lista) {
		return arrayListToString(lista, ",");
	}

	public static String arrayListToString(List<?> lista, String separador) {
		if (lista == null)
			return null;
		StringBuilder sb = new StringBuilder();
		boolean primeiro = true;
		for (Object item : lista) {
			if (!primeiro)
				sb.append(separador);
			primeiro = false;
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * One item per line.
	 */
	public static String arrayStringToString(String[] itens) {
		return itens == null ? null : String.join("\n", itens);
	}

	public static byte[] base64toByte(String base64) {
		return base64 == null ? null : Base64.getMimeDecoder().decode(base64);
	}

	public static String byteToBase64(byte[] bytes) {
		return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Dot for decimals and comma grouping: 1234.5 with 2 places gives "1,234.50".
	 */
	public static String formatDecimal(int casas, Double valor) {
		DecimalFormat df = new DecimalFormat("#,##0" + (casas > 0 ? "." + "0".repeat(casas) : ""), DecimalFormatSymbols.getInstance(Locale.US));
		return df.format(valor == null ? 0D : valor);
	}

	/**
	 * Word-wraps the text into lines of at most tamanho characters joined by "\n"; a longer word is
	 * split.
	 */
	public static String quebraStringEmLinhas(String texto, int tamanho) {
		if (texto == null)
			return null;
		StringBuilder ret = new StringBuilder();
		StringBuilder linha = new StringBuilder();
		for (String palavra : texto.trim().split("\\s+")) {
			while (palavra.length() > tamanho) {
				if (linha.length() > 0) {
					ret.append(linha).append('\n');
					linha.setLength(0);
				}
				ret.append(palavra, 0, tamanho).append('\n');
				palavra = palavra.substring(tamanho);
			}
			if (linha.length() > 0 && linha.length() + 1 + palavra.length() > tamanho) {
				ret.append(linha).append('\n');
				linha.setLength(0);
			}
			if (linha.length() > 0)
				linha.append(' ');
			linha.append(palavra);
		}
		return ret.append(linha).toString();
	}

	/**
	 * The whole file as UTF-8 text.
	 */
	public static String readFile(String caminho) {
		try {
			return new String(Files.readAllBytes(Paths.get(caminho)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível ler o arquivo: " + caminho, e);
		}
	}
}
