package daldanor.pdv.impressao.dispositivo;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.portas.DaldanorPort;

/**
 * A device reached through a port: the kind of link it uses and the port its bytes go through.
 */
public abstract class DispositivoTipo {

	public enum Tipo { USB, BLUETOOTH }

	private Tipo tipo;

	private DaldanorPort porta;

	public abstract void close();

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	public DaldanorPort getPorta() {
		return porta;
	}

	public void setPorta(DaldanorPort porta) {
		this.porta = porta;
	}

	public void escreve(byte[] dados) {
		getPortaAberta().escreve(dados);
	}

	/** Reads up to total bytes; fewer come back when the device stops answering. */
	public byte[] le(int total) {
		return getPortaAberta().le(total);
	}

	private DaldanorPort getPortaAberta() {
		if (porta == null) {
			throw new EnvironmentException("Dispositivo " + tipo + " sem porta de comunicação");
		}
		if (!porta.isAberta()) {
			porta.abre();
		}
		return porta;
	}
}
