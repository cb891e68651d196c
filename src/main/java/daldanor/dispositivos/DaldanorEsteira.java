package daldanor.dispositivos;

/**
 * Conveyor of the self checkout. vertificaStatus asks the device and updates the flags, which the
 * workflow reads on each cycle.
 */
public abstract class DaldanorEsteira implements Dispositivo {

	protected volatile boolean aguardandoResposta;

	protected volatile boolean erroStatus;

	protected volatile boolean erroTransporte;

	public abstract void vertificaStatus();

	public abstract void transportaMercadoria();

	public void resetaErro() {
		erroStatus = false;
		erroTransporte = false;
	}

	public boolean isAguardandoResposta() {
		return aguardandoResposta;
	}

	public boolean isErroStatus() {
		return erroStatus;
	}

	public boolean isErroTransporte() {
		return erroTransporte;
	}
}
