/*
 * Holds the CF-e totals: an ICMSTot block with the gross product and service total, item discounts
 * and item surcharges; a DESCACRENTR block with a subtotal discount or surcharge; the net CF-e
 * total; and the approximate-tax total. Both blocks are created with the outer object, so their
 * getters return non-null instances until a setter replaces them. The nested classes are inner
 * classes and need an enclosing ValoresTotaisCFe to be instantiated.
 */
package daldanor.cfe;

public class ValoresTotaisCFe {
	
	/**
	 * The Double setters return this for chaining, while setVrTotBrutoProdServ returns void. The
	 * gross total is a primitive and reads 0.0 when never set, whereas the two Double fields stay
	 * null.
	 */
	public class ICMSTot{
		
		@AnotacoesCFe(tagXML = "vProd", ordenacao = 1, tamanhoCampo = 15, digitos = 2, noPai = "ICMSTot", gerarXML = false)
		private double vrTotBrutoProdServ;

		@AnotacoesCFe(tagXML = "vDesc", ordenacao = 1, tamanhoCampo = 15, digitos = 2, noPai = "ICMSTot", gerarXML = false)
		private Double vrDescItens;// obrigatorio caso possua valor de desconto nos itens

		@AnotacoesCFe(tagXML = "vOutro", ordenacao = 2, tamanhoCampo = 15, digitos = 2, noPai = "ICMSTot", gerarXML = false)
		private Double vOutroItens;//obrigatorio caso possua valor de acrescimo nos itens

		public Double getVrDescItens() {
			return vrDescItens;
		}

		public ICMSTot setVrDescItens(Double vrDescItens) {
			this.vrDescItens = vrDescItens;
			return this;
		}

		public Double getvOutroItens() {
			return vOutroItens;
		}

		public ICMSTot setvOutroItens(Double vOutroItens) {
			this.vOutroItens = vOutroItens;
			return this;
		}

		public double getVrTotBrutoProdServ() {
			return vrTotBrutoProdServ;
		}

		public void setVrTotBrutoProdServ(double vrTotBrutoProdServ) {
			this.vrTotBrutoProdServ = vrTotBrutoProdServ;
		}

	}

	/**
	 * Both amounts are Double and stay null until set.
	 */
	public class DESCACRENTR{

		@AnotacoesCFe(tagXML = "vDescSubtot", ordenacao = 3, tamanhoCampo = 15, digitos = 2, noPai = "DescAcrEntr")
		private Double vrDescSubTotal;

		@AnotacoesCFe(tagXML = "vAcresSubtot", ordenacao = 4, tamanhoCampo = 15, digitos = 2, noPai = "DescAcrEntr")
		private Double vrAcrecSubTotal;

		public Double getVrDescSubTotal() {
			return vrDescSubTotal;
		}

		public void setVrDescSubTotal(Double vrDescSubTotal) {
			this.vrDescSubTotal = vrDescSubTotal;
		}

		public Double getVrAcrecSubTotal() {
			return vrAcrecSubTotal;
		}

		public void setVrAcrecSubTotal(Double vrAcrecSubTotal) {
			this.vrAcrecSubTotal = vrAcrecSubTotal;
		}
	}

	@AnotacoesCFe(tagXML = "ICMSTot", ordenacao = 1, noPai = "total", gerarXML = false)
	private ICMSTot icmsTot = new ICMSTot();
	
	/**
	 * Primitive, so it reads 0.0 until setVrTotalLiquido is called.
	 */
	@AnotacoesCFe(tagXML = "vCFe", ordenacao = 2, tamanhoCampo = 15, digitos = 2, noPai = "total", descricao = "Valor Total do CF-e", gerarXML = false)
	private double vrTotalLiquido;

	@AnotacoesCFe(tagXML = "DescAcrEntr", ordenacao = 3, noPai = "total")
	private DESCACRENTR descacrentr = new DESCACRENTR();

	/**
	 * Null until setVrLeiAproxTrib is called.
	 */
	@AnotacoesCFe(tagXML = "vCFeLei12741", ordenacao = 4, tamanhoCampo = 15, digitos = 2, noPai = "total")
	private Double vrLeiAproxTrib;
	
	public ICMSTot getIcmsTot() {
		return icmsTot;
	}

	/**
	 * Returns this so calls can be chained; the other outer setters return void.
	 */
	public ValoresTotaisCFe setIcmsTot(ICMSTot icmsTot) {
		this.icmsTot = icmsTot;
		return this;
	}

	public double getVrTotalLiquido() {
		return vrTotalLiquido;
	}

	public void setVrTotalLiquido(double vrTotalLiquido) {
		this.vrTotalLiquido = vrTotalLiquido;
	}

	public DESCACRENTR getDescacrentr() {
		return descacrentr;
	}

	public void setDescacrentr(DESCACRENTR descacrentr) {
		this.descacrentr = descacrentr;
	}

	public Double getVrLeiAproxTrib() {
		return vrLeiAproxTrib;
	}

	public void setVrLeiAproxTrib(Double vrLeiAproxTrib) {
		this.vrLeiAproxTrib = vrLeiAproxTrib;
	}
	
}
