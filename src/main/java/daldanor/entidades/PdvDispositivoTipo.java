/*
 * Persistent type of a PDV device, codes 1 to 11. The type selects which typed fields of
 * PdvDispositivo modelo and referenciaId feed.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoTipo implements EnumPersistente {
	IMPRESSORA(1, "Impressora"),
	GAVETA(2, "Gaveta"),
	TEF(3, "TEF"),
	TECLADO(4, "Teclado"),
	LEITOR(5, "Leitor"),
	BALANCA(6, "Balança"),
	DISPLAY(7, "Display"),
	SAT(8, "S@T"),
	NF(9, "NFC-e"),
	BIOMETRIA(10, "Biometria"),
	ESTEIRA(11, "Esteira");

	private final int codigo;
	private final String descricao;

	private PdvDispositivoTipo(int codigo, String descricao) {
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
	public static PdvDispositivoTipo fromCodigo(int codigo) {
		// Any code outside 1 to 11, such as 0, gives null. PdvDispositivo then fills no typed
		// field, because both of its switch methods return early on a null tipo.
		for (PdvDispositivoTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
