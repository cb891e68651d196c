package daldanor.integracao.crm.petcamp;

/**
 * Product of an item voucher (table CuponVoucherDetalhe): the discount, the quantity it covers
 * and, when limiteClienteEspecifico is above 0, how often the customer cpfCliente may use it.
 */
public class CuponVoucherDetalhe {

	private String codigoProduto;
	private TipoAplicacao tipoAplicacao;
	private double valorAplicacao;
	private double qtdMaxima;
	private int limiteClienteEspecifico;
	private String cpfCliente;

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public TipoAplicacao getTipoAplicacao() {
		return tipoAplicacao;
	}

	public double getValorAplicacao() {
		return valorAplicacao;
	}

	public double getQtdMaxima() {
		return qtdMaxima;
	}

	public void setQtdMaxima(double qtdMaxima) {
		this.qtdMaxima = qtdMaxima;
	}

	public int getLimiteClienteEspecifico() {
		return limiteClienteEspecifico;
	}

	public String getCpfCliente() {
		return cpfCliente;
	}
}
