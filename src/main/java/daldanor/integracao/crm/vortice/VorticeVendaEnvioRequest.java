/*
 * Request body of the venda call: one outer object with the origin and a single cupom holding the
 * whole fiscal ticket. The cupom has header fields, items with their discounts, payments and the
 * vouchers used. Every nested type is an inner class, so each must be created from a request
 * instance, for example request.new VorticeCupom(), and then filled through its setters and list
 * getters. The same structure serves both sale and cancellation; only operacao changes.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.List;

/**
 * Sale (operacao "V") or sale cancellation (operacao "C") sent to the CRM.
 */
public class VorticeVendaEnvioRequest {

	private String origem;
	private VorticeCupom cupom;

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public void setCupom(VorticeCupom cupom) {
		this.cupom = cupom;
	}

	/**
	 * Inner class, so creating one needs an enclosing request, for example request.new
	 * VorticeCupom().
	 */
	public class VorticeCupom {

		private String chaveTransacao;
		private String codigoEmpresa;
		private int serieNf;
		private String cpfCnpj;
		/**
		 * dataHora and dataRegistro are strings formatted by the caller; dataHora also has a
		 * getter, so it can be read back after it is set.
		 */
		private String dataHora;
		private String dataRegistro;
		private int numeroNF;
		private int coo;
		private String tipoEmissao;
		private int codigoPdv;
		/**
		 * The only field that tells a sale from a cancellation, since both go to the same
		 * endpoint.
		 */
		private String operacao;
		private int codigoOperador;
		private String nomeOperador;
		private String chaveAcesso;
		private String numeroSat;
		private double troco;
		private String extratoSat;
		private double outrosAcrescimos;
		private double outrosDescontos;
		private double valorAproxTributos;
		/**
		 * Boxed, so it can stay null when not set, unlike the primitive numbers, which default to
		 * 0.
		 */
		private Boolean cupomDigital;
		/**
		 * The three lists start empty and are filled through their getters; ArrayList keeps the
		 * order in which entries are added.
		 */
		private List<VorticeCupomItem> itens = new ArrayList<>();
		private List<VorticeCupomFormaPagtos> finalizadoras = new ArrayList<>();
		/**
		 * Uses the same type that the price-lookup answer returns in vouchersUtilizadosItens, so
		 * those entries can be added here as received.
		 */
		private List<VorticeCupomVoucherUtilizado> vouchersUtilizados = new ArrayList<>();

		public void setChaveTransacao(String chaveTransacao) {
			this.chaveTransacao = chaveTransacao;
		}

		public void setCodigoEmpresa(String codigoEmpresa) {
			this.codigoEmpresa = codigoEmpresa;
		}

		public void setSerieNf(int serieNf) {
			this.serieNf = serieNf;
		}

		public void setCpfCnpj(String cpfCnpj) {
			this.cpfCnpj = cpfCnpj;
		}

		public String getDataHora() {
			return dataHora;
		}

		public void setDataHora(String dataHora) {
			this.dataHora = dataHora;
		}

		public void setDataRegistro(String dataRegistro) {
			this.dataRegistro = dataRegistro;
		}

		public void setNumeroNF(int numeroNF) {
			this.numeroNF = numeroNF;
		}

		public void setCoo(int coo) {
			this.coo = coo;
		}

		public void setTipoEmissao(String tipoEmissao) {
			this.tipoEmissao = tipoEmissao;
		}

		public void setCodigoPdv(int codigoPdv) {
			this.codigoPdv = codigoPdv;
		}

		public void setOperacao(String operacao) {
			this.operacao = operacao;
		}

		public void setCodigoOperador(int codigoOperador) {
			this.codigoOperador = codigoOperador;
		}

		public void setNomeOperador(String nomeOperador) {
			this.nomeOperador = nomeOperador;
		}

		public void setChaveAcesso(String chaveAcesso) {
			this.chaveAcesso = chaveAcesso;
		}

		public void setNumeroSat(String numeroSat) {
			this.numeroSat = numeroSat;
		}

		public void setTroco(double troco) {
			this.troco = troco;
		}

		public void setExtratoSat(String extratoSat) {
			this.extratoSat = extratoSat;
		}

		public void setOutrosAcrescimos(double outrosAcrescimos) {
			this.outrosAcrescimos = outrosAcrescimos;
		}

		public void setOutrosDescontos(double outrosDescontos) {
			this.outrosDescontos = outrosDescontos;
		}

		public void setValorAproxTributos(double valorAproxTributos) {
			this.valorAproxTributos = valorAproxTributos;
		}

		public void setCupomDigital(Boolean cupomDigital) {
			this.cupomDigital = cupomDigital;
		}

		public List<VorticeCupomItem> getItens() {
			return itens;
		}

		public List<VorticeCupomFormaPagtos> getFinalizadoras() {
			return finalizadoras;
		}

		public List<VorticeCupomVoucherUtilizado> getVouchersUtilizados() {
			return vouchersUtilizados;
		}
	}

	/**
	 * Inner class, created as request.new VorticeCupomItem(). valorDesconto is its only field with
	 * a getter, so callers can read back the total discount set on an item.
	 */
	public class VorticeCupomItem {

		private String ean;
		private String descricao;
		private double qtde;
		private double valorUnitario;
		private double valorLiquido;
		private double valorDesconto;
		/**
		 * Breakdown of the item discount; each entry has a description and a value.
		 */
		private List<VorticeCupomItemDesconto> descontos = new ArrayList<>();

		public void setEan(String ean) {
			this.ean = ean;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setQtde(double qtde) {
			this.qtde = qtde;
		}

		public void setValorUnitario(double valorUnitario) {
			this.valorUnitario = valorUnitario;
		}

		public void setValorLiquido(double valorLiquido) {
			this.valorLiquido = valorLiquido;
		}

		public double getValorDesconto() {
			return valorDesconto;
		}

		public void setValorDesconto(double valorDesconto) {
			this.valorDesconto = valorDesconto;
		}

		public List<VorticeCupomItemDesconto> getDescontos() {
			return descontos;
		}
	}

	/**
	 * One discount line of an item, created as request.new VorticeCupomItemDesconto().
	 */
	public class VorticeCupomItemDesconto {

		private String descricao;
		private double valor;

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}
	}

	/**
	 * One payment of the ticket, created as request.new VorticeCupomFormaPagtos(), with a payment
	 * code, description and amount.
	 */
	public class VorticeCupomFormaPagtos {

		private int codigo;
		private String descricao;
		private double valor;

		public void setCodigo(int codigo) {
			this.codigo = codigo;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}
	}
}
