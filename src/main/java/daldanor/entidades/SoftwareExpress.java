/*
 * Holder with no state for two persisted enums. Each constant pairs a fixed numeric code with a
 * display name, and fromCodigo maps a stored code back by a linear search over values().
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Code tables of the Sitef TEF client: card brands and authorizing networks.
 */
public class SoftwareExpress {

	/**
	 * Codes are not contiguous (0 to 4, then 11, 12, 15, 31), so the ordinal cannot stand in for
	 * the code.
	 */
	public enum Bandeira implements EnumPersistente {
		OUTRO(0, "Outro"),
		VISA(1, "Visa"),
		MASTERCARD(2, "Mastercard"),
		DINERS(3, "Diners"),
		AMEX(4, "American Express"),
		JCB(11, "JCB"),
		HIPERCARD(12, "Hipercard"),
		SOROCRED(15, "Sorocred"),
		ELO(31, "Elo");

		private final int codigo;
		private final String descricao;

		private Bandeira(int codigo, String descricao) {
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
		public static Bandeira fromCodigo(int codigo) {
			for (Bandeira item : values()) {
				if (item.codigo == codigo) {
					return item;
				}
			}
			// An unknown code gives null, not OUTRO, so callers wanting that fallback must map
			// null themselves.
			return null;
		}
	}

	/**
	 * Codes jump from 0 to 5, 10, 125, 229 and 288; the ordinal is not the code.
	 */
	public enum Rede implements EnumPersistente {
		OUTRA(0, "Outra"),
		REDE(5, "Rede"),
		GETNET(10, "GetNet"),
		CIELO(125, "Cielo"),
		STONE(229, "Stone"),
		SAFRAPAY(288, "SafraPay");

		private final int codigo;
		private final String descricao;

		private Rede(int codigo, String descricao) {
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
		public static Rede fromCodigo(int codigo) {
			for (Rede item : values()) {
				if (item.codigo == codigo) {
					return item;
				}
			}
			// As with Bandeira, an unknown code gives null rather than OUTRA.
			return null;
		}
	}
}
