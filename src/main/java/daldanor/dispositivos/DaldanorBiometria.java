package daldanor.dispositivos;

import daldanor.pdv.biometria.DaldanorBiometriaRetorno;

/**
 * Fingerprint reader: a capture gives a DaldanorBiometriaRetorno, and two of them are compared to
 * tell whether they are the same finger.
 */
public abstract class DaldanorBiometria implements Dispositivo {

	/** Set while the reader's library failed to start; it is tried again on the next use. */
	protected boolean erroCarregar;

	/** Why the last capture gave nothing, for the operator. */
	protected String msgRetorno;

	/**
	 * Whether a capture that times out puts an Esc in the input, ending the prompt that waits for the
	 * finger; off while the capture runs beside a prompt that the keyboard answers as well.
	 */
	protected volatile boolean escTempoExcedido = true;

	public abstract DaldanorBiometriaRetorno iniciaLeitor();

	public abstract boolean validaLeitura(DaldanorBiometriaRetorno m1, DaldanorBiometriaRetorno m2);

	public abstract void cancelaCaptura();

	public abstract void closeLeitor();

	public String getMsgRetorno() {
		return msgRetorno;
	}

	public void setEscTempoExcedido(boolean escTempoExcedido) {
		this.escTempoExcedido = escTempoExcedido;
	}

	@Override
	public void close() {
		closeLeitor();
	}
}
