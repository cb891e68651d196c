/*
 * Builds the sale body from mutable parts. The request creates its Identificacao, its Cupom and
 * both lists up front, so callers fill them through the getters. Identificacao, Cupom,
 * MeioPagamento, ItemEnviar and DescontoItem are inner, non-static classes, so new items are made
 * from a request, as in request.new ItemEnviar(). Only Cupom.meiosPagamento has to be set by the
 * caller, because it starts null.
 */
package daldanor.integracao.crm.crescevenda;

import java.util.ArrayList;
import java.util.List;

/**
 * Sale sent to the CRM: identification of the PDV, the receipt with its payments, the items and
 * the CRM discounts used.
 */
public class CresceVendaVendaEnviarRequest {

	private String cpf;
	/**
	 * Gson writes a field under its own name unless it is told otherwise, so renaming identificaco
	 * may change the key the CRM receives.
	 */
	private Identificacao identificaco = new Identificacao();
	private Cupom cupom = new Cupom();
	private List<ItemEnviar> itens = new ArrayList<>();
	/**
	 * The CRM discounts used in the sale, given as pairs of product code and quantity.
	 */
	private List<DescontoItem> descontos = new ArrayList<>();

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public Identificacao getIdentificaco() {
		return identificaco;
	}

	public Cupom getCupom() {
		return cupom;
	}

	public List<ItemEnviar> getItens() {
		return itens;
	}

	public List<DescontoItem> getDescontos() {
		return descontos;
	}

	/**
	 * MeioPagamento.finalizadoraTipo stores the int from getCodigo, not the enum; for example
	 * CREDITO is sent as 3. OUTROS uses 99 rather than the next number, 8.
	 */
	public enum TipoPagamento {
		DINHEIRO(1), DEBITO(2), CREDITO(3), CHEQUE(4), REFEICAO(5), PIX(6), CARTEIRA_DIGITAL(7), OUTROS(99);

		private final int codigo;

		private TipoPagamento(int codigo) {
			this.codigo = codigo;
		}

		public int getCodigo() {
			return codigo;
		}
	}

	public class Identificacao {

		private String codigoPdv;
		private String codigoOperador;

		public void setCodigoPdv(String codigoPdv) {
			this.codigoPdv = codigoPdv;
		}

		public void setCodigoOperador(String codigoOperador) {
			this.codigoOperador = codigoOperador;
		}
	}

	public class Cupom {

		private String cupom;
		private double valorLiquido;
		private String dataHora;
		/**
		 * Null until setMeiosPagamento runs, unlike the lists of the request, which start empty.
		 */
		private List<MeioPagamento> meiosPagamento;

		public void setCupom(String cupom) {
			this.cupom = cupom;
		}

		public void setValorLiquido(double valorLiquido) {
			this.valorLiquido = valorLiquido;
		}

		public void setDataHora(String dataHora) {
			this.dataHora = dataHora;
		}

		public void setMeiosPagamento(List<MeioPagamento> meiosPagamento) {
			this.meiosPagamento = meiosPagamento;
		}
	}

	public class MeioPagamento {

		private String binCartao;
		private int finalizadoraTipo;
		private double valor;
		/**
		 * A primitive int, so a payment whose instalments were never set is sent with 0.
		 */
		private int parcelas;

		public void setBinCartao(String binCartao) {
			this.binCartao = binCartao;
		}

		public void setFinalizadoraTipo(int finalizadoraTipo) {
			this.finalizadoraTipo = finalizadoraTipo;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}

		public void setParcelas(int parcelas) {
			this.parcelas = parcelas;
		}
	}

	/**
	 * Adds the unit and the net value to the common item fields; Gson also writes the fields it
	 * inherits from CresceVendaVendaItem.
	 */
	public class ItemEnviar extends CresceVendaVendaItem {

		private String siglaUnidade;
		private double valorLiquido;

		public void setSiglaUnidade(String siglaUnidade) {
			this.siglaUnidade = siglaUnidade;
		}

		public void setValorLiquido(double valorLiquido) {
			this.valorLiquido = valorLiquido;
		}
	}

	/**
	 * Has the same code and qtde pair as CresceVendaVendaConsultaResponse.Produto in the lookup
	 * answer.
	 */
	public class DescontoItem {

		private String codigo;
		private double qtde;

		public String getCodigo() {
			return codigo;
		}

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public double getQtde() {
			return qtde;
		}

		public void setQtde(double qtde) {
			this.qtde = qtde;
		}
	}
}
