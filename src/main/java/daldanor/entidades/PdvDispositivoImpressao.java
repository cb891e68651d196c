/*
 * Persistent printer model of a PDV device, kept by code in PdvDispositivo.modelo. Code 1 is a
 * generic printer, 2 to 13 are specific models and 99 is an emulator, so the codes are not
 * contiguous.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoImpressao implements EnumPersistente {
	GENERIC(1, "Genérica"),
	EPSONTMT20(2, "Epson TM-T20"),
	EPSONTMT20X(3, "Epson TM-T20X"),
	EPSONTMP80(4, "Epson TM-P80"),
	ELGINI9(5, "Elgin i9"),
	TANCATP_650(6, "Tanca TP-650"),
	POSTECH_POSK210A(7, "Postech POS K210A"),
	GPRINTER(8, "GPrinter"),
	BEMATECHMP4200(9, "Bematech MP-4200"),
	BEMATECHMP4200HS(10, "Bematech MP-4200 HS"),
	DARUMADR800(11, "Daruma DR800"),
	GERTECGPOS720(12, "Gertec GPOS720"),
	GERTECGS300(13, "Gertec GS300"),
	EMULADOR(99, "Emulador");

	private final int codigo;
	private final String descricao;

	private PdvDispositivoImpressao(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static PdvDispositivoImpressao fromCodigo(int codigo) {
		// Matches by code, not by ordinal. EMULADOR is the fourteenth constant but has code 99, so
		// both 0 and 14 give null.
		for (PdvDispositivoImpressao item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
