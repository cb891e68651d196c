/*
 * Holds one voucher row: its discount kind, how its value applies, the reuse rule and limit, who
 * may use it, the minimum sale and the validity window. Every field except detalhes has only a
 * getter here, so the code that loads the row fills those fields without going through methods of
 * this class.
 */
package daldanor.integracao.crm.petcamp;

import java.util.Date;
import java.util.List;

/**
 * Voucher of the PetCamp database (table CuponVoucher). codVoucherAlternativo is the code typed at
 * the PDV; detalhes, the products of an item voucher, are loaded apart.
 */
public class CuponVoucher {

	/**
	 * The numeric key of the voucher, kept apart from the alternative code that is typed in.
	 */
	private long codigoVoucher;
	private String codVoucherAlternativo;
	private long idCampanha;
	private String loja;
	private TipoDesconto tipoDesconto;
	private TipoAplicacao tipoAplicacao;
	private double valorAplicacao;
	private TipoUtilizacao tipoUtilizacao;
	private int limiteUtilizacao;
	private TipoComportamento tipoComportamento;
	private String cpfCliente;
	/**
	 * The minimum sale value of the voucher.
	 */
	private double minimoVenda;
	private Date validadeInicial;
	private Date validadeFinal;
	private Date dataInclusao;
	/**
	 * Null until setDetalhes runs, because nothing here starts the list.
	 */
	private List<CuponVoucherDetalhe> detalhes;

	public long getCodigoVoucher() {
		return codigoVoucher;
	}

	public String getCodVoucherAlternativo() {
		return codVoucherAlternativo;
	}

	public long getIdCampanha() {
		return idCampanha;
	}

	public String getLoja() {
		return loja;
	}

	public TipoDesconto getTipoDesconto() {
		return tipoDesconto;
	}

	public TipoAplicacao getTipoAplicacao() {
		return tipoAplicacao;
	}

	public double getValorAplicacao() {
		return valorAplicacao;
	}

	public TipoUtilizacao getTipoUtilizacao() {
		return tipoUtilizacao;
	}

	public int getLimiteUtilizacao() {
		return limiteUtilizacao;
	}

	public TipoComportamento getTipoComportamento() {
		return tipoComportamento;
	}

	public String getCpfCliente() {
		return cpfCliente;
	}

	public double getMinimoVenda() {
		return minimoVenda;
	}

	public Date getValidadeInicial() {
		return validadeInicial;
	}

	public Date getValidadeFinal() {
		return validadeFinal;
	}

	public Date getDataInclusao() {
		return dataInclusao;
	}

	public List<CuponVoucherDetalhe> getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(List<CuponVoucherDetalhe> detalhes) {
		this.detalhes = detalhes;
	}

	/**
	 * A COMPRA voucher discounts the purchase, while an ITEM voucher discounts the products listed
	 * in detalhes.
	 */
	public enum TipoDesconto {
		DESCONTO_VOUCHER_COMPRA,
		DESCONTO_VOUCHER_ITEM
	}

	/**
	 * Says whether the voucher is single use or reusable; limiteUtilizacao is kept beside it.
	 */
	public enum TipoUtilizacao {
		UTILIZACAO_UNICA,
		REUTILIZAVEL
	}

	/**
	 * Who may use the voucher: anyone, any identified customer, or only the customer cpfCliente.
	 */
	public enum TipoComportamento {
		/**
		 * The constants go from least to most restricted; only COM_CLIENTE_PRE_CADASTRADO ties the
		 * voucher to cpfCliente.
		 */
		QUALQUER_CLIENTE,
		QUALQUER_CLIENTE_CADASTRADO,
		COM_CLIENTE_PRE_CADASTRADO
	}
}
