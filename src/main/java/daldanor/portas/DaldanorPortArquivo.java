package daldanor.portas;

import daldanor.common.exceptions.EnvironmentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Port that appends everything written to a file, so a printout can be read without a printer.
 * A file is always ready: a status read answers with zero bytes, the "no error" of ESC/POS.
 */
public class DaldanorPortArquivo extends DaldanorPort {

	private final File arquivo;

	private OutputStream saida;

	public DaldanorPortArquivo(String caminho) {
		this.arquivo = new File(caminho);
	}

	public File getArquivo() {
		return arquivo;
	}

	@Override
	public void abre() {
		try {
			if (arquivo.getParentFile() != null) {
				arquivo.getParentFile().mkdirs();
			}
			saida = new FileOutputStream(arquivo, true);
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível abrir o arquivo " + arquivo, e);
		}
	}

	@Override
	public boolean isAberta() {
		return saida != null;
	}

	@Override
	public void escreve(byte[] dados) {
		try {
			saida.write(dados);
			saida.flush();
		} catch (IOException e) {
			throw new EnvironmentException("Falha ao gravar no arquivo " + arquivo, e);
		}
	}

	@Override
	public byte[] le(int total) {
		return new byte[total];
	}

	@Override
	public void fecha() {
		try {
			if (saida != null) {
				saida.close();
			}
		} catch (IOException e) {
			throw new EnvironmentException("Falha ao fechar o arquivo " + arquivo, e);
		} finally {
			saida = null;
		}
	}
}
