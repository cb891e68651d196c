/*
 * Builds the product fields of a CF-e item from a sale item. Each field's annotation gives its XML
 * tag, order, size, decimal places and parent node for the code that serializes it. The
 * constructor copies the values from VendaItem and its Mercadoria, and the CFOP stays null until
 * setCfop is called.
 */
package daldanor.cfe;

import daldanor.entidades.VendaItem;

/**
 * The prod group of a CF-e item. The CFOP is set by TributosProdutoServicoCFe. vDesc and vOutro
 * carry only the item's own discounts and surcharges; the sale's subtotal ones go in the total
 * group.
 */
public class ProdutoServicoCFe {

	@AnotacoesCFe(tagXML = "cProd", ordenacao = 1, tamanhoCampo = 60, noPai = "prod", obrigatorio = true)
	private String codigo;

	@AnotacoesCFe(tagXML = "cEAN", ordenacao = 2, tamanhoCampo = 14, noPai = "prod")
	private String ean;

	@AnotacoesCFe(tagXML = "xProd", ordenacao = 3, tamanhoCampo = 120, noPai = "prod", obrigatorio = true)
	private String descricao;

	@AnotacoesCFe(tagXML = "NCM", ordenacao = 4, tamanhoCampo = 8, noPai = "prod")
	private String ncm;

	@AnotacoesCFe(tagXML = "CFOP", ordenacao = 5, tamanhoCampo = 4, noPai = "prod", obrigatorio = true)
	private Integer cfop;

	@AnotacoesCFe(tagXML = "uCom", ordenacao = 6, tamanhoCampo = 6, noPai = "prod", obrigatorio = true)
	private String unidade;

	@AnotacoesCFe(tagXML = "qCom", ordenacao = 7, tamanhoCampo = 15, digitos = 4, noPai = "prod")
	private Double qtde;

	@AnotacoesCFe(tagXML = "vUnCom", ordenacao = 8, tamanhoCampo = 15, digitos = 3, noPai = "prod")
	private Double vrUnitario;

	@AnotacoesCFe(tagXML = "indRegra", ordenacao = 9, tamanhoCampo = 1, noPai = "prod", descricao = "A: arredondamento")
	private String regraCalculo = "A";

	@AnotacoesCFe(tagXML = "vDesc", ordenacao = 10, tamanhoCampo = 15, digitos = 2, noPai = "prod")
	private Double vrDesconto;

	@AnotacoesCFe(tagXML = "vOutro", ordenacao = 11, tamanhoCampo = 15, digitos = 2, noPai = "prod")
	private Double vrOutros;

	public ProdutoServicoCFe(VendaItem item) {
		codigo = item.getMercadoria().getCodigo();
		String informado = item.getCodigoInformado();
		// The code the user entered becomes the EAN only when it has 8 or 12 to 14 digits; an
		// internal code such as "123" leaves ean null.
		if (informado != null && informado.matches("\\d{8}|\\d{12,14}")) {
			ean = informado;
		}
		descricao = item.getMercadoria().getDescricao();
		// A blank NCM is stored as null, the same as a missing one.
		ncm = item.getNcm() == null || item.getNcm().isBlank() ? null : item.getNcm();
		// Without a unit of measure the unit is "UN".
		unidade = item.getMercadoria().getUnidadeMedida() != null ? item.getMercadoria().getUnidadeMedida().getSiglaFiscal() : "UN";
		qtde = item.getQtde();
		vrUnitario = item.getValorUnitarioDisplay();
		double desconto = item.getTotalDescontos();
		// Subtracting the subtotal part from the total surcharges leaves the item's own surcharge:
		// totals of 5.00, of which 2.00 came from the subtotal, give 3.00. The discount total is
		// used as it is.
		double acrescimo = item.getTotaisAcrescimos() - item.getAcrescimoSubTotal();
		// Zero or negative amounts stay null.
		vrDesconto = desconto > 0 ? desconto : null;
		vrOutros = acrescimo > 0 ? acrescimo : null;
	}

	public void setCfop(int cfop) {
		this.cfop = cfop;
	}
}
