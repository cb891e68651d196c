/*
 * Pairs each code sent by an Android terminal key with a label and a java.awt.event.KeyEvent code.
 * fromInt turns an incoming terminal code into its constant, and getKeyCode gives the desktop key
 * it maps to. Lookup goes one way only. Terminal codes are unique, but several constants share a
 * label and a KeyEvent code.
 */
package daldanor.entidades;

import daldanor.common.persistance.TecladoLeiautePersistente;

import java.awt.event.KeyEvent;

/**
 * Keys of the Android terminals: codigo is the code the terminal sends and keyCode the desktop key
 * it stands for. Enter arrives under three codes.
 */
public enum TecladoAndroid implements TecladoLeiautePersistente {
	NUM0(7, "0", KeyEvent.VK_0),
	NUM1(8, "1", KeyEvent.VK_1),
	NUM2(9, "2", KeyEvent.VK_2),
	NUM3(10, "3", KeyEvent.VK_3),
	NUM4(11, "4", KeyEvent.VK_4),
	NUM5(12, "5", KeyEvent.VK_5),
	NUM6(13, "6", KeyEvent.VK_6),
	NUM7(14, "7", KeyEvent.VK_7),
	NUM8(15, "8", KeyEvent.VK_8),
	NUM9(16, "9", KeyEvent.VK_9),
	A(29, "A", KeyEvent.VK_A),
	B(30, "B", KeyEvent.VK_B),
	C(31, "C", KeyEvent.VK_C),
	D(32, "D", KeyEvent.VK_D),
	E(33, "E", KeyEvent.VK_E),
	F(34, "F", KeyEvent.VK_F),
	G(35, "G", KeyEvent.VK_G),
	H(36, "H", KeyEvent.VK_H),
	I(37, "I", KeyEvent.VK_I),
	J(38, "J", KeyEvent.VK_J),
	K(39, "K", KeyEvent.VK_K),
	L(40, "L", KeyEvent.VK_L),
	M(41, "M", KeyEvent.VK_M),
	N(42, "N", KeyEvent.VK_N),
	O(43, "O", KeyEvent.VK_O),
	P(44, "P", KeyEvent.VK_P),
	Q(45, "Q", KeyEvent.VK_Q),
	R(46, "R", KeyEvent.VK_R),
	S(47, "S", KeyEvent.VK_S),
	T(48, "T", KeyEvent.VK_T),
	U(49, "U", KeyEvent.VK_U),
	V(50, "V", KeyEvent.VK_V),
	W(51, "W", KeyEvent.VK_W),
	X(52, "X", KeyEvent.VK_X),
	Y(53, "Y", KeyEvent.VK_Y),
	Z(54, "Z", KeyEvent.VK_Z),
	/**
	 * Codes 55, 66 and 104 all carry the label ENTRA and VK_ENTER. Going back from a key code or
	 * label is therefore ambiguous, and only the terminal code tells them apart.
	 */
	ENTER55(55, "ENTRA", KeyEvent.VK_ENTER),
	PONTO(56, ".", KeyEvent.VK_PERIOD),
	ESPACO(62, "ESPACO", KeyEvent.VK_SPACE),
	ENTER66(66, "ENTRA", KeyEvent.VK_ENTER),
	BACKSPACE(67, "BACKSPACE", KeyEvent.VK_BACK_SPACE),
	ENTER104(104, "ENTRA", KeyEvent.VK_ENTER),
	ESC(111, "ESC", KeyEvent.VK_ESCAPE),
	/**
	 * Codes 19 and 20 sit out of numeric order. fromInt does not depend on order, since it scans
	 * every constant.
	 */
	UPARROW(19, "UPARROW", KeyEvent.VK_UP),
	DOWNARROW(20, "DOWNARROW", KeyEvent.VK_DOWN),
	/**
	 * These map to the keypad operator codes VK_MULTIPLY, VK_SUBTRACT and VK_ADD, not to
	 * main-keyboard keys.
	 */
	VEZES(155, "*", KeyEvent.VK_MULTIPLY),
	MENOS(156, "-", KeyEvent.VK_SUBTRACT),
	MAIS(157, "+", KeyEvent.VK_ADD),
	VIRGULA(159, ",", KeyEvent.VK_COMMA);

	private final int codigo;
	private final String descricao;
	private final int keyCode;

	private TecladoAndroid(int codigo, String descricao, int keyCode) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public int[] getCodigoArray() {
		// One terminal code per key, so the array always has one element, built anew on each call.
		return new int[] { codigo };
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public int getKeyCode() {
		return keyCode;
	}

	/**
	 * Returns null for a code no key sends.
	 */
	public static TecladoAndroid fromInt(int codigo) {
		// Codes are distinct, so the first match is the only one; a code such as 100 matches none
		// and gives null.
		for (TecladoAndroid item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
