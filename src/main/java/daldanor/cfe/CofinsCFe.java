/*
 * Models the COFINS part of a CF-e item for CFeUtil.escreve. That method walks the annotated
 * fields in ordenacao order, skips null ones, formats Double values to digitos decimals, zero-pads
 * whole numbers to tamanhoCampo, and opens a nested element for any other object. Setting only the
 * subgroup the CST calls for therefore writes a single child element. The subgroups are inner
 * (non-static) classes, so they are created from an enclosing instance, e.g. cofins.new
 * COFINSAliq(). Their hidden outer reference has no annotation and is skipped.
 */
package daldanor.cfe;

/**
 * COFINS groups of a CF-e item. Rates are fractions (0.076 for 7.6%).
 */
public class CofinsCFe {

	/** One of its five subgroups is filled, chosen by the CST. */
	public class COFINS {

		/** CST 01, 02, 05: base and rate. */
		public class COFINSAliq {

			/**
			 * Padded to two digits: CST 1 is written as 01.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "COFINSAliq")
			private Integer cst;

			/**
			 * Doubles are formatted only by digitos, not padded: 12.5 becomes 12.50.
			 */
			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, tamanhoCampo = 15, digitos = 2, noPai = "COFINSAliq")
			private Double vrBase;

			/**
			 * Four decimals keep a fraction exact: 0.076 is written as 0.0760.
			 */
			@AnotacoesCFe(tagXML = "pCOFINS", ordenacao = 3, tamanhoCampo = 6, digitos = 4, noPai = "COFINSAliq")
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
		public class COFINSQtde {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "COFINSQtde")
			private Integer cst;

			/**
			 * Four decimals: a quantity of 1.5 is written as 1.5000.
			 */
			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 2, tamanhoCampo = 16, digitos = 4, noPai = "COFINSQtde")
			private Double qtde;

			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 3, tamanhoCampo = 15, digitos = 4, noPai = "COFINSQtde")
			private Double vrAliq;

			public void setCst(Integer cst) {
				this.cst = cst;
			}

			public void setQtde(Double qtde) {
				this.qtde = qtde;
			}

			public void setVrAliq(Double vrAliq) {
				this.vrAliq = vrAliq;
			}
		}

		/** CST 04, 06, 07, 08, 09: not taxed. */
		public class COFINSNT {

			/**
			 * Only the CST is written; CST 6 becomes 06.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "COFINSNT")
			private Integer cst;

			public void setCst(Integer cst) {
				this.cst = cst;
			}
		}

		/** CST 49: Simples Nacional. */
		public class COFINSSN {

			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "COFINSSN")
			private Integer cst;

			public void setCst(Integer cst) {
				this.cst = cst;
			}
		}

		/** CST 99: base and rate, or quantity and value per unit. */
		public class COFINSOutr {

			/**
			 * Every field here is optional; the pair left null is not written.
			 */
			@AnotacoesCFe(tagXML = "CST", ordenacao = 1, tamanhoCampo = 2, noPai = "COFINSOutr")
			private Integer cst;

			@AnotacoesCFe(tagXML = "vBC", ordenacao = 2, tamanhoCampo = 15, digitos = 2, noPai = "COFINSOutr")
			private Double vrBase;

			@AnotacoesCFe(tagXML = "pCOFINS", ordenacao = 3, tamanhoCampo = 6, digitos = 4, noPai = "COFINSOutr")
			private Double aliq;

			@AnotacoesCFe(tagXML = "qBCProd", ordenacao = 4, tamanhoCampo = 16, digitos = 4, noPai = "COFINSOutr")
			private Double qtde;

			@AnotacoesCFe(tagXML = "vAliqProd", ordenacao = 5, tamanhoCampo = 15, digitos = 4, noPai = "COFINSOutr")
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
		 * All five are null by default; whichever ones are set are written in this order.
		 */
		@AnotacoesCFe(tagXML = "COFINSAliq", ordenacao = 1, noPai = "COFINS")
		private COFINSAliq cofinsAliq;

		@AnotacoesCFe(tagXML = "COFINSQtde", ordenacao = 2, noPai = "COFINS")
		private COFINSQtde cofinsQtde;

		@AnotacoesCFe(tagXML = "COFINSNT", ordenacao = 3, noPai = "COFINS")
		private COFINSNT cofinsnt;

		@AnotacoesCFe(tagXML = "COFINSSN", ordenacao = 4, noPai = "COFINS")
		private COFINSSN cofinssn;

		@AnotacoesCFe(tagXML = "COFINSOutr", ordenacao = 5, noPai = "COFINS")
		private COFINSOutr cofinsOutr;

		public COFINSAliq getCofinsAliq() {
			return cofinsAliq;
		}

		public void setCofinsAliq(COFINSAliq cofinsAliq) {
			this.cofinsAliq = cofinsAliq;
		}

		public COFINSQtde getCofinsQtde() {
			return cofinsQtde;
		}

		public void setCofinsQtde(COFINSQtde cofinsQtde) {
			this.cofinsQtde = cofinsQtde;
		}

		public COFINSNT getCofinsnt() {
			return cofinsnt;
		}

		public void setCofinsnt(COFINSNT cofinsnt) {
			this.cofinsnt = cofinsnt;
		}

		public COFINSSN getCofinssn() {
			return cofinssn;
		}

		public void setCofinssn(COFINSSN cofinssn) {
			this.cofinssn = cofinssn;
		}

		public COFINSOutr getCofinsOutr() {
			return cofinsOutr;
		}

		public void setCofinsOutr(COFINSOutr cofinsOutr) {
			this.cofinsOutr = cofinsOutr;
		}
	}

	/** COFINS under tax substitution; the PDV does not fill it. */
	public class COFINSST {
	}
}
