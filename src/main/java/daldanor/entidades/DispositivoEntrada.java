/*
 * Persistent enum of the devices an input can come from; each is stored by a numeric codigo and
 * resolved back either by code or by constant name.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Origin of an input datum.
 */
public enum DispositivoEntrada implements EnumPersistente {
	TECLADO(1, "Teclado"),
	LEITOR(2, "Leitor"),
	PIN_PAD(3, "Pin Pad"),
	TEF(4, "TEF"),
	BIOMETRIA(5, "Biometria");

	private int codigo;
	private String descricao;

	private DispositivoEntrada(int codigo, String descricao) {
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

	public static DispositivoEntrada fromCodigo(int codigo) {
		// Linear scan over the five constants; an unknown code, such as 0, gives null.
		for (DispositivoEntrada e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Matches the constant name ignoring case and surrounding blanks; null when nothing matches.
	 */
	public static DispositivoEntrada fromName(String name) {
		for (DispositivoEntrada e : values()) {
			// A null name never matches, so the method returns null.
			if (name != null && e.name().equalsIgnoreCase(name.trim())) {
				return e;
			}
		}
		return null;
	}
}
