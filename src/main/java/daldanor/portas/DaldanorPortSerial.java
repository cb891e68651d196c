package daldanor.portas;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.utils.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Porta de um dispositivo que responde: arquivo de dispositivo serial (/dev/ttyUSB0, configurado no sistema), pipe
 * com nome ou arquivo comum. A escrita vai ao fim do arquivo, como na DaldanorPortArquivo; a leitura devolve o que
 * chegou depois da abertura (num arquivo comum, o que foi acrescentado ao fim, inclusive o que esta porta escreveu).
 */
public class DaldanorPortSerial extends DaldanorPortArquivo {

	/** Espera (ms) de uma leitura enquanto nada chega. */
	private static final int ESPERA_LEITURA = 50;

	private FileInputStream entrada;

	public DaldanorPortSerial(String caminho) {
		super(caminho);
	}

	/** A leitura abre antes da escrita e em "rw", para que um pipe não espere pelo outro lado. */
	@Override
	public void abre() {
		try {
			if (getArquivo().getParentFile() != null) {
				getArquivo().getParentFile().mkdirs();
			}
			RandomAccessFile arquivo = new RandomAccessFile(getArquivo(), "rw");
			if (getArquivo().isFile()) {
				arquivo.seek(arquivo.length());
			}
			entrada = new FileInputStream(arquivo.getFD());
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível abrir a porta " + getArquivo(), e);
		}
		super.abre();
	}

	@Override
	public byte[] le(int total) {
		try {
			for (int espera = 0; entrada.available() == 0 && espera < ESPERA_LEITURA; espera += 10) {
				Utils.sleep(10);
			}
			byte[] dados = new byte[Math.min(total, entrada.available())];
			return Arrays.copyOf(dados, Math.max(entrada.read(dados), 0));
		} catch (IOException e) {
			throw new EnvironmentException("Falha ao ler a porta " + getArquivo(), e);
		}
	}

	@Override
	public void fecha() {
		super.fecha();
		try {
			if (entrada != null) {
				entrada.close();
			}
		} catch (IOException e) {
			throw new EnvironmentException("Falha ao fechar a porta " + getArquivo(), e);
		}
	}
}
