package daldanor.portas;

/**
 * A communication port (serial, USB, file...) that a device writes its commands to and reads its
 * answers from.
 */
public abstract class DaldanorPort {

	public abstract void abre();

	public abstract boolean isAberta();

	public abstract void escreve(byte[] dados);

	/** Reads up to total bytes, waiting a limited time; fewer come back when nothing more arrives. */
	public abstract byte[] le(int total);

	public abstract void fecha();
}
