package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.MetadataField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Utils {

	@FunctionalInterface
	public interface Supplier<T> {
		T get();
	}

	@FunctionalInterface
	public interface Consumer<T> {
		void accept(T t);
	}

	@FunctionalInterface
	public interface Function<T, R> {
		R apply(T t);
	}

	private Utils() {
	}

	public static <T> T nvl(T valor, T padrao) {
		return valor != null ? valor : padrao;
	}

	/**
	 * True when valor equals (equals) one of valores.
	 */
	@SafeVarargs
	public static <T> boolean in(T valor, T... valores) {
		for (T v : valores) {
			if (Objects.equals(valor, v))
				return true;
		}
		return false;
	}

	public static boolean nullOrEmpty(Collection<?> lista) {
		return lista == null || lista.isEmpty();
	}

	/**
	 * Runs funcao over the items in order and returns its first non-null result, or null.
	 */
	public static <T, R> R forAndFind(List<T> lista, Function<T, R> funcao) {
		for (T item : lista == null ? Collections.<T>emptyList() : lista) {
			R ret = funcao.apply(item);
			if (ret != null)
				return ret;
		}
		return null;
	}

	public static int ubx(Integer valor) {
		return valor == null ? 0 : valor;
	}

	public static long ubx(Long valor) {
		return valor == null ? 0L : valor;
	}

	public static double ubx(Double valor) {
		return valor == null ? 0D : valor;
	}

	public static boolean ubx(Boolean valor) {
		return valor != null && valor;
	}

	/**
	 * A null or blank text gives 0.
	 */
	public static int parseInt(String texto) {
		return texto == null || texto.isBlank() ? 0 : Integer.parseInt(texto.trim());
	}

	public static long parseLong(String texto) {
		return texto == null || texto.isBlank() ? 0L : Long.parseLong(texto.trim());
	}

	/**
	 * Accepts a comma as the decimal separator.
	 */
	public static double parseDouble(String texto) {
		return texto == null || texto.isBlank() ? 0D : Double.parseDouble(texto.trim().replace(',', '.'));
	}

	public static void sleep(int milis) {
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		return bytes.toByteArray();
	}

	/**
	 * Cuts every String field of obj (and of its superclasses) that carries a MetadataField length
	 * to that length.
	 */
	public static <T> void truncar(T obj) {
		if (obj == null)
			return;
		for (Field f : Reflections.getAllFields(obj.getClass())) {
			MetadataField meta = f.getAnnotation(MetadataField.class);
			if (f.getType() != String.class || meta == null || meta.length() <= 0 || Modifier.isStatic(f.getModifiers()))
				continue;
			try {
				f.setAccessible(true);
				String valor = (String) f.get(obj);
				if (valor != null && valor.length() > meta.length())
					f.set(obj, valor.substring(0, meta.length()));
			} catch (IllegalAccessException e) {
				throw new ApplicationException(e);
			}
		}
	}

	/**
	 * Text that was UTF-8 but got decoded as ISO-8859-1 is decoded again as UTF-8.
	 */
	public static String isoToUtf8(String texto) {
		return texto == null ? null : new String(texto.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/**
	 * The first site-local IPv4 address of an active interface; else a non-loopback address, IPv4
	 * first; else InetAddress.getLocalHost().
	 */
	public static InetAddress getLocalHostLANAddress() throws SocketException, UnknownHostException {
		InetAddress candidato = null;
		for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!iface.isUp())
				continue;
			for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
				if (addr.isLoopbackAddress())
					continue;
				boolean ipv4 = addr.getAddress().length == 4;
				if (ipv4 && addr.isSiteLocalAddress())
					return addr;
				if (candidato == null || ipv4 && candidato.getAddress().length != 4)
					candidato = addr;
			}
		}
		return candidato != null ? candidato : InetAddress.getLocalHost();
	}
}
