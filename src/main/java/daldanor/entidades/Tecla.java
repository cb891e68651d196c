package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Keys of the PDV keyboards. Character keys have a one-character descricao, which is the text the
 * key types; codigo follows the ASCII code of that character. Control keys have word descriptions.
 */
public enum Tecla implements EnumPersistente {
	ZERO(48, "0"), UM(49, "1"), DOIS(50, "2"), TRES(51, "3"), QUATRO(52, "4"),
	CINCO(53, "5"), SEIS(54, "6"), SETE(55, "7"), OITO(56, "8"), NOVE(57, "9"),
	DOUBLEZERO(200, "00"),
	PONTO(46, "."), ESPACO(32, " "), VEZES(42, "*"), ARROBA(64, "@"),
	A(65, "A"), B(66, "B"), C(67, "C"), D(68, "D"), E(69, "E"), F(70, "F"), G(71, "G"), H(72, "H"), I(73, "I"),
	J(74, "J"), K(75, "K"), L(76, "L"), M(77, "M"), N(78, "N"), O(79, "O"), P(80, "P"), Q(81, "Q"), R(82, "R"),
	S(83, "S"), T(84, "T"), U(85, "U"), V(86, "V"), W(87, "W"), X(88, "X"), Y(89, "Y"), Z(90, "Z"),
	BACKSPACE(8, "Backspace"),
	ENTRA(13, "Entra"),
	ESC(27, "Esc"),
	LIMPA(201, "Limpa"),
	UPARROW(202, "Seta acima"),
	DOWNARROW(203, "Seta abaixo");

	private int codigo;
	private String descricao;

	private Tecla(int codigo, String descricao) {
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
	 * The typed character; control keys give '\0'. DOUBLEZERO gives a single '0'.
	 */
	public char toChar() {
		return descricao.length() <= 2 ? descricao.charAt(0) : '\0';
	}

	public static boolean isNumero(Tecla tecla) {
		return tecla != null && tecla.codigo >= ZERO.codigo && tecla.codigo <= NOVE.codigo;
	}

	public static Tecla fromCodigo(int codigo) {
		for (Tecla e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Matches the description ignoring case, so "1" gives UM and "a" gives A.
	 */
	public static Tecla fromDescricao(String descricao) {
		if (descricao == null) {
			return null;
		}
		for (Tecla e : values()) {
			if (e.descricao.equalsIgnoreCase(descricao)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Matches the constant name ignoring case ("UM", "ESC"), then the description.
	 */
	public static Tecla fromTexto(String texto) {
		if (texto == null) {
			return null;
		}
		for (Tecla e : values()) {
			if (e.name().equalsIgnoreCase(texto.trim())) {
				return e;
			}
		}
		return fromDescricao(texto);
	}
}
