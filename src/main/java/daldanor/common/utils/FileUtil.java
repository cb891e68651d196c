/*
 * Static file helpers that take String paths: exists, delete, move, copy, read, write and zip.
 * Move, copy, read and write turn an IOException into an EnvironmentException whose message names
 * the paths. zip passes IOException on to its caller, and it walks folders through adiciona.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.EnvironmentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtil {

	private FileUtil() {
	}

	public static boolean exists(String caminho) {
		return new File(caminho).exists();
	}

	/**
	 * True when the file is gone afterwards, including when it did not exist.
	 */
	public static boolean delete(String caminho) {
		File f = new File(caminho);
		// Deletion is tried only when the file exists, so the result is false only when that
		// deletion fails.
		return !f.exists() || f.delete();
	}

	/**
	 * Moves or renames, replacing the destination.
	 */
	public static void move(String origem, String destino) {
		try {
			Files.move(Paths.get(origem), Paths.get(destino), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível mover " + origem + " para " + destino, e);
		}
	}

	public static void copyFile(String origem, String destino) {
		try {
			Files.copy(Paths.get(origem), Paths.get(destino), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível copiar " + origem + " para " + destino, e);
		}
	}

	public static String read(String caminho, Charset charset) {
		try {
			return new String(Files.readAllBytes(Paths.get(caminho)), charset);
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível ler o arquivo: " + caminho, e);
		}
	}

	/**
	 * Writes the text in the platform charset, replacing the file.
	 */
	public static void write(String caminho, String conteudo) {
		try {
			// Files.write with no options creates the file or truncates it.
			Files.write(Paths.get(caminho), conteudo.getBytes(Charset.defaultCharset()));
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível gravar o arquivo: " + caminho, e);
		}
	}

	/**
	 * Zips the files, and folders with their content, into destino and returns it.
	 */
	public static File zip(File[] arquivos, String destino) throws IOException {
		File zip = new File(destino);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A null array still writes an empty zip.
			for (File f : arquivos == null ? new File[0] : arquivos)
				adiciona(out, f, "");
		}
		return zip;
	}

	private static void adiciona(ZipOutputStream out, File f, String pasta) throws IOException {
		if (f.isDirectory()) {
			File[] filhos = f.listFiles();
			// A folder that cannot be listed counts as empty. A folder "a" holding "b.txt" gives
			// the entry "a/b.txt".
			for (File filho : filhos == null ? new File[0] : filhos)
				adiciona(out, filho, pasta + f.getName() + "/");
			// Folders get no entry of their own, so an empty folder leaves nothing in the zip.
			return;
		}
		out.putNextEntry(new ZipEntry(pasta + f.getName()));
		// The file's bytes go into the open entry, and closeEntry must end it before the next
		// putNextEntry.
		Files.copy(f.toPath(), out);
		out.closeEntry();
	}
}
