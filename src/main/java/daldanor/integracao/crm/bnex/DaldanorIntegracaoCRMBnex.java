/*
 * Connects the point of sale's CRM operations to a remote loyalty service, reached through
 * BnexService, with a direct JSON POST used for customer pre-registration. consultaCliente
 * identifies the customer and stores the returned vouchers and a subtotal percentage as JSON in
 * the response context. consultaVenda later reads that context back to compute per-item voucher
 * discounts, and enviaVenda reads it again to report which vouchers were used and which were not.
 * Sales and reversals share the WsVenda mapping in decodeWsVenda. For the send operations a null
 * return means success and a string is an error message; the remaining overrides return null or do
 * nothing.
 */
package daldanor.integracao.crm.bnex;

import daldanor.DaldanorIntegradorCRM;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.CrmVendaItemCompValor;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmBnex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class DaldanorIntegracaoCRMBnex extends DaldanorIntegracaoCRM {

	/**
	 * Sent as the customer document whenever the lookup, sale or reversal carries no CPF/CNPJ.
	 */
	private static final String CPF_SEM_IDENTIFICACAO = "00000000000";
	/**
	 * Handles the identification, customer-data, sale and reversal calls; it is built once in the
	 * constructor from the configured host names.
	 */
	private BnexService bnexService;
	private ConfigServicoCrmBnex cfg;

	/**
	 * The cast means any configuration that is not a ConfigServicoCrmBnex fails here with
	 * ClassCastException, before the host name and company code check runs.
	 */
	public DaldanorIntegracaoCRMBnex(ConfigServicoCrm config) {
		super(config);
		cfg = (ConfigServicoCrmBnex) config;
		if (StringUtil.nullOrEmpty(cfg.getHostName(), cfg.getCodigoEmpresa())) {
			throw new UserException("Não foi configurado o endereço do CRM");
		}
		bnexService = new BnexService(cfg.getHostName(), cfg.getHostNameConsultaCliente());
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
		try {
			// Cliente não identificado no PDV
			if (StringUtil.nullOrEmpty(codigoDigitado)) {
				codigoDigitado = CPF_SEM_IDENTIFICACAO;
			}
			String codEmp = cfg.getCodigoEmpresa();
			geraLog("envio consulta cpf(" + codigoDigitado + "), Codigo empresa(" + codEmp + ")");
			WsRetorno respostaIdentCliente = bnexService.consultaCliente(codigoDigitado, codEmp);
			geraLog("retorno consulta cpf(" + codigoDigitado + "), Codigo empresa(" + codEmp + ") - : " + DaldanorGson.getGson().toJson(respostaIdentCliente));

			CrmConsultaClienteResposta resposta = new CrmConsultaClienteResposta();
			resposta.setCpfCnpj(codigoDigitado);
			resposta.setTabelaPrecoCodigo(respostaIdentCliente.getCodigoPreco());

			// The service return code is checked first, and only a registered customer's
			// situacaoCadastro selects the cadastro state: 1 or 2 means incomplete and 3 means
			// complete. Any other value leaves cadastrado and the name unset.
			TipoRetorno retorno = TipoRetorno.fromCodigo(respostaIdentCliente.getCodigoRetorno());
			if (retorno == TipoRetorno.CLIENTE_NAO_CADASTRADO) {
				resposta.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
				resposta.setNome("Cliente não cadastrado");
			} else {
				Integer situacaoCadastro = respostaIdentCliente.getSituacaoCadastro();
				// The switch unboxes the Integer, so a null situation throws NullPointerException
				// and the outer catch returns null.
				switch (situacaoCadastro) {
				case 1:
				case 2:
					resposta.setCadastrado(CrmTipoCadastro.CADASTRO_INCOMPLETO);
					resposta.setNome("Cliente incompleto");
					// A price table code of 0 from the service is replaced by the configured table
					// id, but only for incomplete registrations.
					if (resposta.getTabelaPrecoCodigo() == 0) {
						resposta.setTabelaPrecoCodigo(cfg.getTabelaPrecoId());
					}
					// The second call is made only when the customer-data URL is configured. A
					// missing customer or an empty mobile number makes the PDV ask for a
					// registration update.
					if (bnexService.temUrlServidorObtemDadosCliente()) {
						WsRetorno ret = bnexService.obtemDadosCliente(codigoDigitado);
						WsCliente wsCliente = ret.getCliente();
						boolean semTelefone = true;
						if(wsCliente != null) {
							semTelefone = StringUtil.nullOrEmpty(wsCliente.getTelefoneCelular());
						}
						geraLog( "Cliente" + (semTelefone ? " sem telefone, será solicitado o atualização do telefone" : " com telefone preenchido"));
						resposta.setSolicitaAtualizacaoCadastral(semTelefone);
					} else {
						geraLog( "Url para verficar dados do cliente como telefone, não cadastrada na configuração do serviço.");
						resposta.setSolicitaAtualizacaoCadastral(false);
					}
					break;
				case 3:
					resposta.setCadastrado(CrmTipoCadastro.CADASTRADO);
					resposta.setNome(respostaIdentCliente.getInformacaoCliente());
					break;
				}
			}

			// The voucher list is stored as a JSON string inside this JSON object, for example
			// {"listaDescontos":"[{...}]","percentualValorSubtotal":5.5}.
			// getListaVouchesDoContexto therefore reads it with getAsString before parsing it a
			// second time.
			JsonObject context = new JsonObject();
			List<WsVoucher> vouchers = respostaIdentCliente.getVouchers();
			if (!Utils.nullOrEmpty(vouchers)) {
				context.addProperty("listaDescontos", DaldanorGson.getGson().toJson(vouchers));
			}
			Double percentualVrSubtotal = getDescontoValorSubtotal(respostaIdentCliente);
			if (percentualVrSubtotal != null) {
				context.addProperty("percentualValorSubtotal", percentualVrSubtotal);
			}
			resposta.setContext(DaldanorGson.getGson().toJson(context));

			return resposta;
		} catch(Exception e) {
			DaldanorLogger.error(e);
			return null;
		}
	}

	/**
	 * Only the first customer tag is read, and its description is parsed as a number: "5.5" gives
	 * 5.5. No tags, an empty description or a non-numeric description gives null, and then the
	 * percentage is left out of the context.
	 */
	private Double getDescontoValorSubtotal(WsRetorno respostaIdentCliente) {
		List<WsCodigoTagCliente> tagsClientes = respostaIdentCliente.getCodigosTagsClientes();
		if(!Utils.nullOrEmpty(tagsClientes)) {
			WsCodigoTagCliente tagCliente = tagsClientes.get(0);
			String descricao = tagCliente.getDescricao();
			if(!StringUtil.nullOrEmpty(descricao)) {
				try {
				return Double.parseDouble(descricao);
				} catch(Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
		String codEmp = cfg.getCodigoEmpresa();

		BnexCadastroRequest request = new BnexCadastroRequest();
		request.setToken(cfg.getTokenPreCadastro());
		request.setCelular(cliente.getCelular());
		request.setClassificacao(cfg.getIdClassificacao());
		String cpf = cliente.getCpf();
		request.setCpfCnpj(cpf);

		Conexao conexao = new Conexao(cfg.getHostNamePreCadastro(), TagPdv.CRM);
		conexao.adicionaCabecalho("Content-Type", "application/json");
		ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
		String reqJson = DaldanorGson.getGson().toJson(request);
		param.setRequest(reqJson);

		CrmConsultaClienteResposta resposta = new CrmConsultaClienteResposta();

		// O token não é gravado no log
		String token = cfg.getTokenPreCadastro();
		// Every occurrence of the token in the JSON is replaced before logging. An empty token is
		// skipped because String.replace with an empty target would insert the mask between every
		// character.
		String reqJsonLog = StringUtil.nullOrEmpty(token) ? reqJson : reqJson.replace(token, "***");
		geraLog("envio cadastro cpf(" + cpf + "), Codigo empresa(" + codEmp + ")" + reqJsonLog);

		String retorno = conexao.executaRequisicao(param);

		geraLog("retorno cadastro cpf(" + cpf + "), Codigo empresa(" + codEmp + ")" + DaldanorGson.getGson().toJson(retorno));

		try {
			// A body containing "idcliente" counts as success. It is deserialized only to confirm
			// that it is valid JSON for that type, and the parsed object is discarded.
			if (retorno.contains("idcliente")) {
				// Valida o retorno de sucesso
				DaldanorGson.getGson().fromJson(retorno, BnexCadastroResponse.class);
			} else {
				// Any other body is read as an array of errors. Their messages are concatenated
				// with line separators, and mensagemErro is set only when the result is non-empty.
				BnexErroCadastroResponse[] erroCadastro = DaldanorGson.getGson().fromJson(retorno, BnexErroCadastroResponse[].class);
				String msg = "";
				for (BnexErroCadastroResponse erro : erroCadastro) {
					msg = msg + erro.getMensagem() + System.lineSeparator();
				}
				if (!StringUtil.nullOrEmpty(msg)) {
					resposta.setMensagemErro(msg);
				}
			}
			return resposta;
		} catch (JsonSyntaxException e) {
			geraLog("Erro ao efetuar a requisição do cadastro: \n" + retorno);
			return null;
		}
	}

	@Override
	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
		// Returns null without contacting the service.
		return null;
	}

	@Override
	public String enviaVenda(CrmVenda venda) {
		try {
			String cpfCnpj = venda.getCpfCnpj();
			if (StringUtil.nullOrEmpty(cpfCnpj)) {
				cpfCnpj = CPF_SEM_IDENTIFICACAO;
			}
			WsVenda wsVenda = decodeWsVenda(venda, cpfCnpj);
			List<WsItemVenda> itens = decodeWsItens(venda.getItens());
			List<WsPagamento> pagtos = decodeWsPagtos(venda.getFinalizadoras());
			List<WsUtilizacaoVoucher> vouchers = decodeWsVouchers(venda, venda.getItens());

			// Summed as double and then wrapped: item discounts of 1.50 and 0.25 give a sale
			// discount of 1.75.
			double descontoTotalItens = 0d;
			for (WsItemVenda i : itens) {
				descontoTotalItens += i.getValordesconto().doubleValue();
			}
			wsVenda.setValorDesconto(BigDecimal.valueOf(descontoTotalItens));

			StringBuilder sb = new StringBuilder();
			sb.append("Venda: " + DaldanorGson.getGson().toJson(wsVenda));
			sb.append("\nItens: " + DaldanorGson.getGson().toJson(itens));
			sb.append("\nPagtos: " + DaldanorGson.getGson().toJson(pagtos));
			sb.append("\nVouchers: " + DaldanorGson.getGson().toJson(vouchers));

			geraLog("envio envia venda(" + venda.getCoo() + ") - :" + sb.toString());

			WsRetorno ret = bnexService.enviaVenda(wsVenda, itens, pagtos, vouchers);

			geraLog("retorno envia venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(ret));

			TipoRetorno tipo = TipoRetorno.fromCodigo(ret.getCodigoRetorno());

			// Codes outside the success set return the service's own message, which the caller
			// reads as an error.
			if(isVendaInseridaComSucesso(tipo)) {
				return null; // sucesso
			} else {
				return ret.getMsgRetorno(); // erro
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
			return "Ocorreu uma falha interna no envio da rotina, por favor verifique o log de error";
		}
	}

	/**
	 * For each item, discount and surcharge components are summed separately, and components that
	 * are neither are ignored. Net value is gross minus discount plus surcharge, and unit price is
	 * net divided by quantity rounded to two places. Example: gross 10.00, quantity 3, discount
	 * 1.00 gives net 9.00 and unit 3.00; gross 10.00 with no components gives 3.33.
	 */
	private List<WsItemVenda> decodeWsItens(List<CrmVendaItem> itens) {
		List<WsItemVenda> wsItens = new ArrayList<>();
		for (CrmVendaItem i : itens) {
			double acrescimoItens = 0d;
			double descontoItens = 0d;
			WsItemVenda item = new WsItemVenda();
			item.setCodigobarraproduto(i.getEan());
			item.setDescricaoproduto(i.getDescricaoMercadoria());
			item.setQuantidade(BigDecimal.valueOf(i.getQtde()));

			for (CrmVendaItemCompValor compValor : i.getCompValor()) {
				double valor = compValor.getValor();
				if (compValor.isDesconto()) {
					descontoItens += valor;
				} else if (compValor.isAcrescimo()) {
					acrescimoItens += valor;
				}
			}
			double valorBruto = i.getValorBruto();
			double valorLiquido = valorBruto - descontoItens + acrescimoItens;
			double valorUnitarioLiquido = MathUtil.round2(valorLiquido / i.getQtde());
			item.setValorunitario(BigDecimal.valueOf(valorUnitarioLiquido));
			item.setValordesconto(BigDecimal.valueOf(descontoItens));

			wsItens.add(item);
		}
		return wsItens;
	}

	private List<WsPagamento> decodeWsPagtos(List<CrmVendaFinaliz> finalizadoras) {
		List<WsPagamento> wsPagtos = new ArrayList<>();
		for (CrmVendaFinaliz fin : finalizadoras) {
			WsPagamento pagto = new WsPagamento();
			pagto.setCodigoFormaPagamento(fin.getCodigo());
			pagto.setTefNsu(fin.getNsu());
			// Change is subtracted so the payment reflects the amount actually kept: 50.00
			// tendered with 12.30 change is sent as 37.70.
			pagto.setValorLiquido(fin.getValorLiquido() - fin.getValorTroco());
			pagto.setValorBin(fin.getBin());
			wsPagtos.add(pagto);
		}
		return wsPagtos;
	}

	/**
	 * Each item with a promotion code becomes a used voucher. The code is parsed with
	 * Long.parseLong, so a non-numeric code throws and enviaVenda reports an internal failure.
	 * Context vouchers not matched by id are then added as unused. When the context value lacks
	 * the listaDescontos prefix or its list cannot be read, the method returns null.
	 */
	private List<WsUtilizacaoVoucher> decodeWsVouchers(CrmVenda venda, List<CrmVendaItem> itens) {
		List<WsUtilizacaoVoucher> vouchers = new ArrayList<>();
		for (CrmVendaItem i : itens) {
			if (i.getCodigoPromocao() != null) {
				WsUtilizacaoVoucher v = new WsUtilizacaoVoucher();
				v.setIdentificacaoVoucher(Long.parseLong(i.getCodigoPromocao()));
				v.marcaComoUtilizado();
				vouchers.add(v);
			}
		}
		String complemento = CrmUtil.getDadosComplementares(venda.getContext(), "listaDescontos");
		// The value is expected in the form name=value, and decode[1] is the voucher JSON string.
		String[] decode = complemento.split("=");
		if(decode[0].equals("listaDescontos")) {
			List<WsVoucher> vouchesDoContexto = getListaVouchesDoContexto(decode[1]);
			if (vouchesDoContexto != null) {
				// Vouchers do contexto que não foram usados na venda são enviados como não utilizados
				for (WsVoucher  ws: vouchesDoContexto) {
					boolean voucherJaUtilizado = false;
					for (WsUtilizacaoVoucher v : vouchers) {
						// Ids are compared numerically, with the context voucher's string id
						// parsed as a long.
						if (v.getIdentificacaoVoucher() == Long.parseLong(ws.getId())) {
							voucherJaUtilizado = true;
							break;
						}
					}
					if (!voucherJaUtilizado) {
						WsUtilizacaoVoucher v = new WsUtilizacaoVoucher();
						v.setIdentificacaoVoucher(Long.parseLong(ws.getId()));
						v.marcaComoNaoUtilizado();
						vouchers.add(v);
					}
				}
				return vouchers;
			}
		}
		return null;
	}

	private boolean isVendaInseridaComSucesso(TipoRetorno tipo) {
		// A sale the server reports as already existing also counts as sent, so resending the same
		// coupon is not reported as an error.
		return Utils.in(tipo, TipoRetorno.VND_INSERIDA_SUCESSO, TipoRetorno.VND_INSERIDA_SUCESSO_CLIENTE_NAO_CADASTRADO, TipoRetorno.VND_INSERIDA_SUCESSO_CLIENTE_NAO_FIDELIZADO,
				TipoRetorno.VND_NAO_INSERIDA_VND_EXISTE_BASE);
	}

	@Override
	public String estornaVenda(CrmVenda venda) {
		try {
			if (venda.isCanceladoAberto()) {
				return null; // cupom cancelado em aberto não é enviado
			}

			String cpfCnpj = venda.getCpfCnpj();
			if (StringUtil.nullOrEmpty(cpfCnpj)) {
				cpfCnpj = CPF_SEM_IDENTIFICACAO;
			}

			WsVenda wsVenda = decodeWsVenda(venda, cpfCnpj);

			// Logging is guarded so that the sale is serialized only when CRM logging is enabled.
			if(DaldanorIntegradorCRM.isGeraLog()) geraLog("envio estorna venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(wsVenda));

			WsRetorno ret = bnexService.estornaVenda(wsVenda);

			if(DaldanorIntegradorCRM.isGeraLog()) geraLog("retorno estorna venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(ret));

			if (TipoRetorno.fromCodigo(ret.getCodigoRetorno()) == TipoRetorno.VND_NAO_INSERIDA) {
				return ret.getMsgRetorno(); // erro
			}
			return null;
		} catch (Exception e) {
			DaldanorLogger.error(e);
			return "Ocorreu uma falha interna no envio da rotina, por favor verifique o log de error";
		}
	}

	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {
		CrmVenda ret = new CrmVenda();

		List<WsVoucher> vouchers = getListaVouchesDoContexto(venda.getContext());
		if(vouchers == null) return ret; // Cliente não possui Voucher
		HashMap<String, OfertaVO> promocoes = new HashMap<>();
		for(WsVoucher v : vouchers) {
			WsProdutoVoucher lProdutos = v.getlProdutos();
			promocoes.put(v.getId(), new OfertaVO(v.getId(), lProdutos));
		}

		List<CrmVendaItem> itens = venda.getItens();
		for (CrmVendaItem crmVendaItem : itens) {
			// Verifica se possui saldo na oferta, produto tem desconto
			// e calcula o desconto (percentual) juntamente com qtde aplicável
			for (Map.Entry<String, OfertaVO> t : promocoes.entrySet()) {
				OfertaVO oferta = t.getValue();
				Tuple2<Double, Double> retOferta = oferta.retornaQtdeEPercentualDesconto(crmVendaItem.getEan(), crmVendaItem.getCodigo(), crmVendaItem.getQtde());
				if (retOferta != null) {
					CrmVendaItem item = new CrmVendaItem();
					item.setEan(crmVendaItem.getEan());
					item.setIndex(crmVendaItem.getIndex());
					item.setQtde(retOferta.a);
					item.setCodigoPromocao(oferta.id);
					double percentual = retOferta.b;
					// Example: unit price 4.00, 3 applicable units and 10% give 12.00 × 0.10 =
					// 1.20 of discount.
					double valorTotal = crmVendaItem.getValorUnitario() * item.getQtde();
					item.setValorDesconto(valorTotal * (percentual/100D));
					ret.getItens().add(item);
				}
			}
		}

		geraLog("retorno consulta venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(ret));

		return ret;
	}

	/**
	 * Returns null when the context is absent, has no listaDescontos entry or holds invalid JSON;
	 * the last case is also logged. The returned list comes from Arrays.asList and is therefore
	 * fixed-size.
	 */
	private List<WsVoucher> getListaVouchesDoContexto(String contexto) {
		try {
			JsonObject obj = DaldanorGson.getGson().fromJson(contexto, JsonObject.class);
			List<WsVoucher> vouchers = null;
			if(obj != null && !obj.isJsonNull()) {
				JsonElement listaDescontos = obj.get("listaDescontos");
				if (listaDescontos != null && !listaDescontos.isJsonNull()) {
					vouchers = Arrays.asList(DaldanorGson.getGson().fromJson(listaDescontos.getAsString(), WsVoucher[].class));
				}
			}
			return vouchers;
		} catch (JsonSyntaxException e) {
			DaldanorLogger.error(e);
			return null;
		}
	}

	/**
	 * Mutable per-voucher state whose remaining quantity shrinks as items claim it. It is an inner
	 * class so it can use the enclosing instance's geraLog.
	 */
	class OfertaVO {
		private String id;
		private String descricao;
		private double saldoQtdeAtual;
		private List<String> codigosProdutos;
		private double percentual;

		public OfertaVO(String id, WsProdutoVoucher lProdutos) {
			super();
			this.id = id;
			this.descricao = lProdutos.getDescricaoProduto();
			this.percentual = lProdutos.getPercentualDesconto().doubleValue();
			// The starting balance is the voucher's product quantity.
			this.saldoQtdeAtual = (lProdutos.getQuantidade().doubleValue());
			this.codigosProdutos = lProdutos.getCodigosBarrasProdutos();
		}

		public boolean temDescontoDisponivel() {
			return saldoQtdeAtual > 0;
		}

		/**
		 * Verifica se produto informado possui desconto na oferta informada
		 * @param codigoEanInformado
		 * @param codigoIntegracao
		 * @param qtdeItem
		 * @return Retorna o percentual do desconto a ser aplicado e a qtde, de acordo com saldo restante na promoção
		 */
		public Tuple2<Double, Double> retornaQtdeEPercentualDesconto(String codigoEanInformado, String codigoIntegracao, double qtdeItem) {
			// The balance never drops below zero here, because the exhausting branch below sets it
			// to exactly 0.
			if (saldoQtdeAtual == 0) {
				return null; // Oferta sem saldo
			}
			for (String cProd : codigosProdutos) {
				if(Utils.in(cProd, codigoEanInformado, codigoIntegracao)) {
					double qtdeASerAplicada = 0d;
					// The item matches when a voucher product code equals its EAN or its
					// integration code. Example with balance 5: an item of 3 applies 3 and leaves
					// 2. A next item of 2 gives 2-2=0, which is not above zero, so it applies the
					// remaining 2 and the balance becomes 0. Field a holds the quantity and b the
					// percentage.
					boolean possuiSaldo = (saldoQtdeAtual - qtdeItem) > 0;
					if (possuiSaldo) {
						qtdeASerAplicada = qtdeItem;
						saldoQtdeAtual -= qtdeASerAplicada;
					} else {
						qtdeASerAplicada  = saldoQtdeAtual;
						saldoQtdeAtual = 0;
					}
					Tuple2<Double, Double> ret = new Tuple2<>();
					ret.a = qtdeASerAplicada;
					ret.b = percentual;
					StringBuilder sb = new StringBuilder();
					sb.append("Aplicando Oferta: " + this.id +" - "+ this.descricao);
					sb.append("\n Saldo restante atual dessa oferta para o próximo item: " + saldoQtdeAtual);
					sb.append("\n EAN aplicado: "+ codigoEanInformado);
					sb.append("\n Qtde a ser aplicada: " + qtdeASerAplicada +"\n");
					geraLog(sb.toString());
					return ret;
				}
			}
			return null; // Produto não possui desconto
		}
	}

	@Override
	public String enviaResumoDiario(String jsonResumo) {
		// Returns null without contacting the service.
		return null;
	}

	@Override
	public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
		// Returns null without contacting the service.
		return null;
	}

	/**
	 * Shared by sale sending and reversal so both identify the coupon the same way: the COO
	 * becomes a long coupon number, the PDV code is sent as text and the origin name is fixed.
	 */
	private WsVenda decodeWsVenda(CrmVenda venda, String cpfCnpj) {
		WsVenda wsVenda = new WsVenda();
		wsVenda.setCpf(cpfCnpj);
		wsVenda.setNumeroCupom((long) venda.getCoo());
		wsVenda.setDataHora(dateToDateGregorianCalendar(venda.getDataHora()));
		wsVenda.setCodigoLoja(venda.getCodigoLoja());
		wsVenda.setCodigoPdv(String.valueOf(venda.getCodigoPdv()));
		wsVenda.setValorTotalLiquido(BigDecimal.valueOf(venda.getValorLiquido()));
		wsVenda.setOrigemVenda("PDV Neo"); // Deixar pré-definido nome do integrador
		wsVenda.setNomeOperador(venda.getNomeOperador());
		return wsVenda;
	}

	/**
	 * The Date is placed in a GregorianCalendar in the default time zone and then converted. If
	 * the datatype factory cannot be created, the error is logged and null is returned.
	 */
	private static XMLGregorianCalendar dateToDateGregorianCalendar(Date date) {
		try {
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTime(date);
			return datatypeFactory.newXMLGregorianCalendar(gregorianCalendar);
		} catch (DatatypeConfigurationException e) {
			DaldanorLogger.error(e);
			return null;
		}
	}

	@Override
	public CrmCashback resgateCashback(CrmVenda venda) {
		// Returns null without contacting the service.
		return null;
	}

	@Override
	public void estornaCashback(String cpfCnpj, String idTransacao) {
	}

	@Override
	public String confirmaCrm(CrmConsultaCliente cliente) {
		// Returns null without contacting the service.
		return null;
	}

	@Override
	public String enviaValeGas(CrmValeGas valeGas) {
		// Returns null without contacting the service.
		return null;
	}

}
