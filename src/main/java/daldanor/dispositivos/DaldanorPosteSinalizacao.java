package daldanor.dispositivos;

import daldanor.pdv.LowLevelIO;

/**
 * Poste de luzes do self checkout, ligado à porta de E/S lida pelo LowLevelIO: um bit por cor.
 */
public class DaldanorPosteSinalizacao implements Dispositivo {

	private static final byte VERDE = 0x01;
	private static final byte AMARELO = 0x02;
	private static final byte VERMELHO = 0x04;

	private final LowLevelIO io;

	public DaldanorPosteSinalizacao() {
		io = LowLevelIO.get();
		apagaTodos();
	}

	public void acendeVerde() {
		io.writePort(VERDE);
	}

	public void acendeAmarelo() {
		io.writePort(AMARELO);
	}

	public void acendeVermelho() {
		io.writePort(VERMELHO);
	}

	public void apagaTodos() {
		io.writePort((byte) 0);
	}

	@Override
	public void close() {
		apagaTodos();
	}
}
