/*
 * Models the ICMS part of a CF-e item. CFeUtil.escreve writes the four holder fields in ordenacao
 * order and skips null ones, so the subgroup that is set decides which element appears. Inside
 * each subgroup, integers are zero-padded to tamanhoCampo and the rate is written with two
 * decimals. The subgroups are inner classes and are created from an IcmsCFe instance.
 */
package daldanor.cfe;

/**
 * ICMS group of a CF-e item: one of its four subgroups is filled.
 */
public class IcmsCFe {

	/** Taxed operation (CST 00, 20, 90). */
	public class ICMS00 {

		/**
		 * One digit: origin 0 is written as 0.
		 */
		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, tamanhoCampo = 1, noPai = "ICMS00")
		private Integer origem;

		/**
		 * Padded to two digits: CST 0 is written as 00.
		 */
		@AnotacoesCFe(tagXML = "CST", ordenacao = 2, tamanhoCampo = 2, noPai = "ICMS00")
		private Integer cst;

		/**
		 * Two decimals and no padding: 18.0 is written as 18.00.
		 */
		@AnotacoesCFe(tagXML = "pICMS", ordenacao = 3, tamanhoCampo = 5, digitos = 2, noPai = "ICMS00")
		private Double aliq;

		public void setOrigem(Integer origem) {
			this.origem = origem;
		}

		public void setCst(Integer cst) {
			this.cst = cst;
		}

		public void setAliq(Double aliq) {
			this.aliq = aliq;
		}
	}

	/** Exempt, not taxed or ST already charged (CST 40, 41, 60). */
	public class ICMS40 {

		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, tamanhoCampo = 1, noPai = "ICMS40")
		private Integer origem;

		@AnotacoesCFe(tagXML = "CST", ordenacao = 2, tamanhoCampo = 2, noPai = "ICMS40")
		private Integer cst;

		public void setOrigem(Integer origem) {
			this.origem = origem;
		}

		public void setCst(Integer cst) {
			this.cst = cst;
		}
	}

	/** Simples Nacional without a rate (CSOSN 102, 300, 400, 500). */
	public class ICMSSN102 {

		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, tamanhoCampo = 1, noPai = "ICMSSN102")
		private Integer origem;

		/**
		 * Padded to three digits: CSOSN 102 is written as 102 and 900 as 900.
		 */
		@AnotacoesCFe(tagXML = "CSOSN", ordenacao = 2, tamanhoCampo = 3, noPai = "ICMSSN102")
		private Integer csosn;

		public void setOrigem(Integer origem) {
			this.origem = origem;
		}

		public void setCsosn(Integer csosn) {
			this.csosn = csosn;
		}
	}

	/** Simples Nacional, other (CSOSN 900). */
	public class ICMSSN900 {

		@AnotacoesCFe(tagXML = "Orig", ordenacao = 1, tamanhoCampo = 1, noPai = "ICMSSN900")
		private Integer origem;

		@AnotacoesCFe(tagXML = "CSOSN", ordenacao = 2, tamanhoCampo = 3, noPai = "ICMSSN900")
		private Integer csosn;

		@AnotacoesCFe(tagXML = "pICMS", ordenacao = 3, tamanhoCampo = 5, digitos = 2, noPai = "ICMSSN900")
		private Double aliq;

		public void setOrigem(Integer origem) {
			this.origem = origem;
		}

		public void setCsosn(Integer csosn) {
			this.csosn = csosn;
		}

		public void setAliq(Double aliq) {
			this.aliq = aliq;
		}
	}

	/**
	 * Leaving every field null writes an empty ICMS group, because null fields are simply skipped.
	 */
	@AnotacoesCFe(tagXML = "ICMS00", ordenacao = 1, noPai = "ICMS")
	private ICMS00 icms00;

	@AnotacoesCFe(tagXML = "ICMS40", ordenacao = 2, noPai = "ICMS")
	private ICMS40 icms40;

	@AnotacoesCFe(tagXML = "ICMSSN102", ordenacao = 3, noPai = "ICMS")
	private ICMSSN102 icmssn102;

	@AnotacoesCFe(tagXML = "ICMSSN900", ordenacao = 4, noPai = "ICMS")
	private ICMSSN900 icmssn900;

	public void setIcms00(ICMS00 icms00) {
		this.icms00 = icms00;
	}

	public void setIcms40(ICMS40 icms40) {
		this.icms40 = icms40;
	}

	public void setIcmssn102(ICMSSN102 icmssn102) {
		this.icmssn102 = icmssn102;
	}

	public void setIcmssn900(ICMSSN900 icmssn900) {
		this.icmssn900 = icmssn900;
	}
}
