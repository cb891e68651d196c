package daldanor.stubs.fiscal;

import daldanor.pdv.nf.VendaNF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the fiscal server keeps between calls and runs, written to estado.ser after every change.
 */
class Estado implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient File arquivo;

	/** Last CF-e number of the SAT. */
	int nCFe;
	long protocolo;
	/** Last NFC-e number by series. */
	final Map<Integer, Integer> nnf = new HashMap<>();

	/** The last CF-e emitted and not cancelled: the only one the SAT may cancel. */
	String ultimaChave;
	String ultimoXml;
	double ultimoTotal;
	String ultimoDocumento;
	Date ultimaEmissao;

	/** Answer of the last emission or cancellation, and of each of the last 100 sessions. */
	String ultimaSessaoFiscal;
	final LinkedHashMap<Integer, String> sessoes = new LinkedHashMap<>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, String> maisAntiga) {
			return size() > 100;
		}
	};

	/** NFC-e as authorised or cancelled, by store CNPJ, PDV and sale id. */
	final Map<String, VendaNF> notas = new HashMap<>();

	static Estado carrega(File pasta) throws IOException {
		pasta.mkdirs();
		File arquivo = new File(pasta, "estado.ser");
		Estado estado = new Estado();
		if (arquivo.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(arquivo))) {
				estado = (Estado) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
		estado.arquivo = arquivo;
		return estado;
	}

	synchronized int proximoCFe() {
		nCFe = nCFe >= 999999 ? 1 : nCFe + 1;
		return nCFe;
	}

	/** Fifteen digits: 1, the state code, the year and a sequence. */
	synchronized String proximoProtocolo(String codigoUf) {
		return "1" + codigoUf + String.format("%ty", new Date()) + String.format("%010d", ++protocolo);
	}

	synchronized void grava() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(arquivo))) {
			out.writeObject(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
