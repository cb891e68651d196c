package daldanor.dispositivos;

/**
 * Barcode reader. While blocked (self checkout between items) its readings are not taken.
 */
public abstract class DaldanorLeitor implements Dispositivo {

	private volatile boolean bloqueado;

	public void bloqueiaLeitor() {
		bloqueado = true;
	}

	public void desbloqueiaLeitor() {
		bloqueado = false;
	}

	public boolean isBloqueado() {
		return bloqueado;
	}
}
