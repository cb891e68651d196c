/*
 * Wraps one configured printer model and picks its link type and driver in the constructor:
 * EPSONTMP80 is Bluetooth and every other model USB. The Epson, Elgin, Tanca and Postech models
 * get the Epson driver, EMULADOR the emulator driver, and the rest the generic one. Receipt
 * classes fetch that driver through getDaldanorImpressao. When the driver is replaced, any image
 * handler it held moves to the new one.
 */
package daldanor.pdv.impressao.dispositivo;

import daldanor.common.utils.Utils;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.pdv.impressao.DaldanorImpressoraEmuladorImpl;
import daldanor.pdv.impressao.DaldanorImpressoraGenericaImpl;
import daldanor.pdv.impressao.epson.DaldanorImpressoraEpsonImpl;

public class DispositivoImpressao extends DispositivoTipo implements Dispositivo {

	private DaldanorImpressao daldanorImpressao;

	private PdvDispositivo dispositivo;

	private PdvDispositivoImpressao modelo;

	/**
	 * Set only through setDescricao; null until then.
	 */
	private String descricao;

	public DispositivoImpressao(PdvDispositivoImpressao modelo) {
		this.modelo = modelo;

		switch (modelo) {
			case EPSONTMP80:
				setTipo(Tipo.BLUETOOTH);
				break;
			case EPSONTMT20:
			case EPSONTMT20X:
			case ELGINI9:
			case TANCATP_650:
			case POSTECH_POSK210A:
				setTipo(Tipo.USB);
				break;
			case GPRINTER:
				setTipo(Tipo.USB);
				break;
			case GENERIC:
				setTipo(Tipo.USB);
				break;
			default:
				setTipo(Tipo.USB);
				break;
		}

		switch (modelo) {
			case EPSONTMP80:
			case EPSONTMT20:
			case ELGINI9:
			case EPSONTMT20X:
			case TANCATP_650:
			case POSTECH_POSK210A:
				daldanorImpressao = new DaldanorImpressoraEpsonImpl(this);
				break;
			case EMULADOR:
				daldanorImpressao = new DaldanorImpressoraEmuladorImpl(this);
				break;
			default:
				daldanorImpressao = new DaldanorImpressoraGenericaImpl(this);
		}
	}

	public DaldanorImpressao getDaldanorImpressao() {
		return daldanorImpressao;
	}

	public void setDaldanorImpressao(DaldanorImpressao daldanorImpressao) {
		// Reads the image handler from the current driver before the swap; a non-null one is
		// copied onto the new driver so image printing survives the replacement.
		DaldanorImpressaoImagem<?> impressaoImagem = this.daldanorImpressao.getImpressaoImagem();

		if (impressaoImagem != null) {
			daldanorImpressao.setImpressaoImagem(impressaoImagem);
		}

		this.daldanorImpressao = daldanorImpressao;
	}

	@Override
	public void close() {
	}

	/**
	 * Goes to whichever driver is current; setDaldanorImpressao later carries it over to a
	 * replacement.
	 */
	public void setDaldanorImpressaoImagem(DaldanorImpressaoImagem<?> daldanorImpressaoImagem) {
		daldanorImpressao.setImpressaoImagem(daldanorImpressaoImagem);
	}

	public void setDispositivo(PdvDispositivo dispositivo) {
		this.dispositivo = dispositivo;
	}

	public PdvDispositivo getDispositivo() {
		return dispositivo;
	}

	public PdvDispositivoImpressao getPdvDispositivoImpressao() {
		return modelo;
	}

	/**
	 * True only for the two BEMATECH models, which the constructor treats as USB with the generic
	 * driver.
	 */
	public boolean isModeloBematech() {
		return Utils.in(modelo, PdvDispositivoImpressao.BEMATECHMP4200, PdvDispositivoImpressao.BEMATECHMP4200HS);
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
