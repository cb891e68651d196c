/*
 * Models the PIS part of a CF-e item for CFeUtil.escreve. That method takes the annotated fields
 * by ordenacao, skips nulls, zero-pads integers to tamanhoCampo, formats doubles to digitos
 * decimals and opens a nested element for any other object. The PIS holder is meant to carry just
 * the subgroup matching the CST, giving one child element. The subgroups are inner classes, so an
 * instance comes from an enclosing one, e.g. pis.new PISAliq(). Their synthetic outer field has no
 * annotation and is ignored.
 */
package daldanor.cfe;

/**
 * PIS groups of a CF-e item. Rates are fractions (0.0165 for 1.65%).
 */
public class PisCFe {

	/** One of its five subgroups is filled, chosen by the CST. */
	public class PIS {

		/** CST 01, 02, 05: base and rate. */
		public class PISAliq {

			/**
			 * Padded to two digits: CST 2 is written as 02.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "PISAliq")
			private Integer cst;

			/**
			 * vBC gets two decimals: a base of 10 is written as 10.00.
			 */
			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, tamanhoCampo = 15, digitos = 2, noPai = "PISAliq")
			private Double vrBase;

			/**
			 * Four decimals hold the fraction: 0.0165 is written as 0.0165 and 0.0065 as 0.0065.
			 */
			@AnotacoesCFe(tagXML = "pPIS", ordenacao = 3, tamanhoCampo = 6, digitos = 4, noPai = "PISAliq")
			private Double aliq;

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public void setVrBase(Double vrBase) {
				this.vrBase = vrBase;
			}

			public void setAliq(Double aliq) {
				this.aliq = aliq;
			}
		}

		/** CST 03: quantity and value per unit. */
		public class PISQtde {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "PISQtde")
			private Integer cst;

			/**
			 * Written with four decimals: 2.0 becomes 2.0000.
			 */
			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 2, tamanhoCampo = 16, digitos = 4, noPai = "PISQtde")
			private Double qtdeBase;

			/**
			 * The value per unit also keeps four decimals: 0.1 becomes 0.1000.
			 */
			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 3, tamanhoCampo = 15, digitos = 4, noPai = "PISQtde")
			private Double vrAliq;

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public void setQtdeBase(Double qtdeBase) {
				this.qtdeBase = qtdeBase;
			}

			public void setVrAliq(Double vrAliq) {
				this.vrAliq = vrAliq;
			}
		}

		/** CST 04, 06, 07, 08, 09: not taxed. */
		public class PISNT {

			/**
			 * Only the CST is generated; CST 4 becomes 04.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "PISNT")
			private Integer cst;

			public void setCst(Integer cst) {
				this.cst = cst;
			}
		}

		/** CST 49: Simples Nacional. */
		public class PISSN {

			/**
			 * With 49 the padding changes nothing.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "PISSN")
			private Integer cst;

			public void setCst(Integer cst) {
				this.cst = cst;
			}
		}

		/** CST 99: base and rate, or quantity and value per unit. */
		public class PISOutr {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "PISOutr")
			private Integer cst;

			/**
			 * The base-and-rate pair and the quantity-and-value pair are both optional; any pair
			 * left null is not written.
			 */
			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, tamanhoCampo = 15, digitos = 2, noPai = "PISOutr")
			private Double vrBase;

			@AnotacoesCFe(tagXML = "pPIS", ordenacao = 3, tamanhoCampo = 6, digitos = 4, noPai = "PISOutr")
			private Double aliq;

			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 4, tamanhoCampo = 16, digitos = 4, noPai = "PISOutr")
			private Double qtde;

			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 5, tamanhoCampo = 15, digitos = 4, noPai = "PISOutr")
			private Double vrAliq;

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public void setVrBase(Double vrBase) {
				this.vrBase = vrBase;
			}

			public void setAliq(Double aliq) {
				this.aliq = aliq;
			}

			public void setQtde(Double qtde) {
				this.qtde = qtde;
			}

			public void setVrAliq(Double vrAliq) {
				this.vrAliq = vrAliq;
			}
		}

		/**
		 * Default null; only the subgroups that are set are written, in this order.
		 */
		@AnotacoesCFe(tagXML = "PISAliq", ordenacao = 1, noPai = "PIS")
		private PISAliq pisAliq;

		@AnotacoesCFe(tagXML = "PISQtde", ordenacao = 2, noPai = "PIS")
		private PISQtde pisQtde;

		@AnotacoesCFe(tagXML = "PISNT", ordenacao = 3, noPai = "PIS")
		private PISNT pisnt;

		@AnotacoesCFe(tagXML = "PISSN", ordenacao = 4, noPai = "PIS")
		private PISSN pissn;

		@AnotacoesCFe(tagXML = "PISOutr", ordenacao = 5, noPai = "PIS")
		private PISOutr pisOutr;

		public PISAliq getPisAliq() {
			return pisAliq;
		}

		public void setPisAliq(PISAliq pisAliq) {
			this.pisAliq = pisAliq;
		}

		public PISQtde getPisQtde() {
			return pisQtde;
		}

		public void setPisQtde(PISQtde pisQtde) {
			this.pisQtde = pisQtde;
		}

		public PISNT getPisnt() {
			return pisnt;
		}

		public void setPisnt(PISNT pisnt) {
			this.pisnt = pisnt;
		}

		public PISSN getPissn() {
			return pissn;
		}

		public void setPissn(PISSN pissn) {
			this.pissn = pissn;
		}

		public PISOutr getPisOutr() {
			return pisOutr;
		}

		public void setPisOutr(PISOutr pisOutr) {
			this.pisOutr = pisOutr;
		}
	}

	/** PIS under tax substitution; the PDV does not fill it. */
	public class PISST {
	}
}
