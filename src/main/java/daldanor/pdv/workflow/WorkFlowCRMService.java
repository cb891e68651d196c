/*
 * Connects the point-of-sale sale workflow to a loyalty (CRM) service. The class registers for
 * sale opening, customer identification, totalization, cancellation and closing events, and
 * doNotificaEventoLocal sends each event to a handler. Customer identification in abreVenda asks
 * for a CPF/CNPJ, queries the CRM, and stores the answer in PdvLocal context fields, in work
 * cookies (CRM_CONTEXTO, e-mails, pack flag) and in the per-sale cookie that holds the cashback
 * balance. totalizaVenda reads that state to query offers, write item and subtotal discounts and
 * redeem cashback. After closing or cancelling, the sale is sent or reversed and the per-sale
 * state is reset.
 */
package daldanor.pdv.workflow;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.TipoStatusCliente;
import daldanor.controller.TipoWorkCookie;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.integracao.crm.CrmAbertoCampanha;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmUtils;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.CrmTipoCupomDesconto;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.impressao.Impressoes;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.CrmService;
import daldanor.service.VendaService;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.AcaoBotao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses the inherited pdvDaldanor and controller throughout. The instance fields carry state from
 * one event of a sale to the next: identification fills them, and totalization and closing read
 * them.
 */
public class WorkFlowCRMService extends WorkFlowServiceLocal {

	private Tela tela = Tela.get();
	private ConfigServicoCrm config;
	/**
	 * Read from GER_UTL_CRM_PEDIDO_PDV. When false, abreVenda skips identification for a cart with
	 * a comanda order (code > 0). The value is also passed to CrmUtils.vendaToCrm.
	 */
	private boolean utilizaPedidoCrm;
	/**
	 * Per-sale JSON whose only key used here is "valorCashBack", set from an identified customer's
	 * balance. totalizaVenda reads it to offer a redemption. It is replaced by an empty object
	 * after every closing or post-cancellation event.
	 */
	private JsonObject cookie;
	/**
	 * Set by reflection in getTipoCupomDesconto. While it is null, totalizaVenda never asks for
	 * discount coupons.
	 */
	private CrmTipoCupomDesconto tipoEntradaCupomDesconto;
	private String msgCupomDesconto;
	private boolean permiteDescontoItemPromocao;
	/**
	 * Set true only for a CADASTRADO customer. It makes abreVenda return early while a CPF is in
	 * context, and it ends the idle-timeout loop in setTempoEspera.
	 */
	private boolean clienteIndentifiacado;
	private VendaService vendaService;
	/**
	 * When true, every "try again?" loop in this class runs once without asking the operator.
	 */
	private boolean naoExibeMensagemOffline;
	private final TabelaPrecoDao tabelaPrecoDao = Dao.getDao(TabelaPrecoDao.class);
	private CrmService crm;
	private CrmTipo crmTipo;
	/**
	 * Cached result of the last customer lookup. getCrmConsultaClienteResposta queries the CRM
	 * only while this is null.
	 */
	private CrmConsultaClienteResposta crmConsultaClienteResposta; 
	/**
	 * Request and reply of the offer query built in totalizaVenda. solicitaDado,
	 * solicitaDadosObrigatorios, solicitaDadosOpcionais and resgateCashback all write into it, so
	 * they depend on totalizaVenda having set it first.
	 */
	private CrmVenda vendaResposta;
	
	/**
	 * Config flags are read before the two calls at the end, because getTipoCupomDesconto reads
	 * config and the customer lookup needs crm.
	 */
	public WorkFlowCRMService(ConfigServicoCrm config) {
		this.config = config;

		crm = CrmService.getInstance();
		vendaService = VendaService.getInstance();
		utilizaPedidoCrm = ConfigService.getInstance().asBoolean(Configs.GER_UTL_CRM_PEDIDO_PDV);
		permiteDescontoItemPromocao = ConfigService.getInstance().asBoolean(Configs.DES_CRM_PROMOCAO);
		naoExibeMensagemOffline = this.config.isNaoExibeMensagemOffline();
		crmTipo = config.getCrmTipo();
		cookie = new JsonObject();
		
		// Only the cookie's presence is checked: any stored value, including false, turns CRM pack
		// application on.
		Boolean aplicaOffline = pdvDaldanor.getWorkCookieValorBoolean(TipoWorkCookie.APLICA_PACK_CRM_EXCLUSIVO);
		if (aplicaOffline != null) {
			PromocaoService.getInstance().setAplicaPackCrm(true);
		}

		getTipoCupomDesconto();
		getCrmConsultaClienteResposta();
	}

	/**
	 * Scans only the fields declared by config's runtime class. A field whose type accepts a
	 * CrmTipoCupomDesconto sets the coupon mode, and when several match, the last one read wins.
	 * The field named exactly "msgCoupomDesconto" supplies the prompt text. A field that cannot be
	 * read is logged and skipped, leaving the earlier value.
	 */
	private void getTipoCupomDesconto() {
		for (Field field : config.getClass().getDeclaredFields()) {
			try {
				if (field.getType().isAssignableFrom(CrmTipoCupomDesconto.class)) {
					field.setAccessible(true);
					tipoEntradaCupomDesconto = (CrmTipoCupomDesconto) field.get(config);
				}
				if (field.getName().equals("msgCoupomDesconto")) {
					field.setAccessible(true);
					msgCupomDesconto = (String) field.get(config);
				}
			} catch (IllegalArgumentException | IllegalAccessException e) {
				e.printStackTrace();
				DaldanorLogger.error(e);
			}
		}
	}

	/**
	 * Queries the CRM only when no response is cached and a customer CPF/CNPJ is already in the
	 * PdvLocal context. The cached response, which may be null, is always handed to the
	 * controller. Because the constructor calls this, a new instance picks up a customer already
	 * in context.
	 */
	public void getCrmConsultaClienteResposta() {
		String ctxcliente = pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente();

		if (crmConsultaClienteResposta == null && !StringUtil.nullOrEmpty(ctxcliente)) {	
			CrmConsultaCliente consulta = preparaConsultaClienteCrm(pdvDaldanor.getPdvLocal(), ctxcliente);
			crmConsultaClienteResposta = crm.consultaCliente(consulta);
		}
		controller.setCrmCliente(crmConsultaClienteResposta);
	}

	@Override
	protected List<WorkFlowEvento> controle() {
		List<WorkFlowEvento> ret = new ArrayList<>();

		WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES,  null, true);
		ret.add(ev);

		ev = new WorkFlowEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES, null, true);
		ret.add(ev);

		ev = new WorkFlowEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, null, true);
		ret.add(ev);

		ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_ANTES, null, true);
		ret.add(ev);

		ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, null, true);
		ret.add(ev);

		ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, null, config.isEnviaVendaEncerramento());
		ret.add(ev);

		ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null, config.isEnviaVendaEncerramento());
		ret.add(ev);

		return ret;
	}

	@Override
	protected void doAcaoLocal(AcaoBotao ab) {
		String acao = ab.getAcao();
		DaldanorLogger.logDebugger(TagPdv.CRM, "Início ação local: " + acao);

		switch (acao) {
		case "salva_cadastro_cliente":
			cadastraCliente(ab.getParametro());
			break;
		case "cancela_cadastro_cliente":
			cancelaCadastroCliente();
			break;
		}

		DaldanorLogger.logDebugger(TagPdv.CRM, "Fim ação local: " + acao);
	}

	/**
	 * The parameter must be a JSON string that maps to CrmCliente. It is parsed only after the
	 * operator confirms the data.
	 */
	private void cadastraCliente(Object parametro) {
		DaldanorLogger.logDebugger(TagPdv.CRM, "Início cadastro do cliente");

		if (controller.confirma("Deseja confirmar dados?")) {
			CrmCliente crmCliente = DaldanorGson.getGson().fromJson((String) parametro, CrmCliente.class);

			doCadastraCliente(crmCliente);
			// Ends the same way as cancelaCadastroCliente, with an empty ENTRA keyboard entry and
			// a cleared customer status. The only difference between the two is whether a
			// registration was sent.
			pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
			pdvDaldanor.clearStatusCliente();
		}

		DaldanorLogger.logDebugger(TagPdv.CRM, "Fim cadastro do cliente");
	}

	private void cancelaCadastroCliente() {
		if (controller.confirma("Seguir sem o cadastro do cliente?")) {
			pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
			pdvDaldanor.clearStatusCliente();
		}
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		switch (evento) {
		case ABERTURA_VENDA_ANTES:
			if (config.isUtilizaServicoConsulta()) {
				// confirma=true lets abreVenda reuse a CPF already in context instead of asking
				// for it.
				abreVenda(true);
			}

			break;
		case IDENTIFICA_CLIENTE_CRM_ANTES:
			if (config.isUtilizaServicoConsulta()) {
				// Clears the identified flag so abreVenda does not return early, and passes false
				// so the operator is always asked. It then starts the 30-second idle timer.
				clienteIndentifiacado = false;
				abreVenda(false);
				setTempoEspera();		
			}

			break;
		case TOTALIZACAO_VENDA_ANTES:

			if (config.isUtilizaServicoConsultaOferta()) {
				totalizaVenda((Venda) valorInformado);
			}

			break;
		case ENCERRAMENTO_VENDA_APOS:
		case CANCELAMENTO_VENDA_APOS:

			if (config.isUtilizaServicoVendaEstorno()) {
				encerraEstornaVenda((Venda) valorInformado);
			}

			// Runs whether or not the sale was sent. This drops the cashback balance and the
			// identification so that the next sale starts clean.
			cookie = new JsonObject();
			clienteIndentifiacado = false;
			break;
		case CANCELAMENTO_FINALIZADORA_ANTES:
		case CANCELAMENTO_VENDA_ANTES:

			// Cashback is reversed only when a cashback tender code above zero is configured.
			if (config.getCodFinCashback() > 0) {
				estornaCashback();
			}

			break;
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private void totalizaVenda(Venda venda) {
		boolean utilCupomDescIdent = false;

		try {
			do {
				vendaResposta = CrmUtils.vendaToCrm(venda, config.getCrmTipo(), utilizaPedidoCrm);

				// Não há itens para consultar o valor da promocao, sai do metodo
				if (vendaResposta.getItens().isEmpty()) {
					return;
				}

				String crmContexto = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_CONTEXTO);

				// CRM_CONTEXTO is the JSON context stored at identification. Its optional
				// "utilCupomDescIdent" flag allows coupon entry for an identified customer.
				if (crmContexto != null) {
					JsonObject objContexto = DaldanorGson.getGson().fromJson(crmContexto, JsonObject.class);
					JsonElement el = objContexto.get("utilCupomDescIdent");

					if(el != null) {
						utilCupomDescIdent = el.getAsBoolean();
					}					

					vendaResposta.setContext(crmContexto);
				}

				String retorno = CrmUtil.getDadosComplementares(venda.getDadosComplementar(), "valorCashBack");

				// A valorCashBack tag from an earlier totalization is removed here.
				// resgateCashback writes it back only when this pass redeems cashback.
				if (!StringUtil.nullOrEmpty(retorno)) {
					venda.setDadosComplementar(CrmUtil.removeTagDadosComplementar(venda.getDadosComplementar(), "valorCashBack"));
				}

				String transactionId = CrmUtil.getDadosComplementares(venda.getDadosComplementar(), "transactionId");

				if (!StringUtil.nullOrEmpty(transactionId)) {
					// The tag comes back as key=value, so the text after the first '=' is used;
					// for example, "transactionId=123" gives "123".
					vendaResposta.setTransacaoId(transactionId.split("\\=")[1]);
				}
				
				// The old coupon message is removed before the query, so a failed query leaves no
				// stale text to print.
				pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);

				if (crmTipo == CrmTipo.CRM_ABERTO) {
					// CRM_ABERTO needs the identification context to query. Without it, or when
					// the operator escapes campaign selection, totalization stops with no CRM
					// discounts.
					if (pdvDaldanor.getWorkCookieValor(TipoWorkCookie.CRM_CONTEXTO) == null) {
						return;
					}
					//Adiciona a resposta as campanhas selecionadas e retorna que prossegue no fluxo
					boolean ret = selecionaCampanhasAberto();

					if (!ret) {
						return;
					}
				}
				
				// Coupons are requested either when the config allows it without a CPF, or when a
				// CPF is in context and the context enables it. With a coupon panel, they are
				// requested only if the panel is confirmed.
				if(config.isConsultaCupomDescontoSemCpfInformado() || (!StringUtil.nullOrEmpty(pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente()) && utilCupomDescIdent)) {
					if (tipoEntradaCupomDesconto != null) {
						boolean temPainel = temPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DESCONTO_CRM);
						if (temPainel) {
							if (controller.solicitaConfirmacaoPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DESCONTO_CRM)) {
								coletaCupomDesconto();
							}
						} else {
							coletaCupomDesconto();
						}
					}
				}

				DaldanorLogger.logDebugger(TagPdv.CRM,
						"consulta crm: " + WorkFlowGson.getGson().toJson(vendaResposta));
				tela.mostraMensagemProcessando("Consultando o programa de fidelidade");
				controller.display("Consultando o programa de fidelidade");

				vendaResposta = crm.consultaVenda(vendaResposta, pdvDaldanor.getPdv());

				DaldanorLogger.logDebugger(TagPdv.CRM,
						"resposta consulta crm: " + WorkFlowGson.getGson().toJson(vendaResposta));

				if (vendaResposta != null) {
					pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL, vendaResposta.getMsgCupomFiscal());

					if (!StringUtil.nullOrEmpty(vendaResposta.getMsgTela())) {
						controller.mensagem(vendaResposta.getMsgTela());
					}

					String transacaoPdvLocal = pdvDaldanor.getPdvLocal().getCtxTransacaoId();
					String transacaoResposta = vendaResposta.getTransacaoId();
					// The first transaction id returned is adopted when none is stored yet. It is
					// written both to PdvLocal and to the sale's transactionId tag, which the next
					// totalization reads back.
					if (StringUtil.nullOrEmpty(transacaoPdvLocal) && !StringUtil.nullOrEmpty(transacaoResposta)) {
						pdvDaldanor.getPdvLocal().setCtxTransacaoId(transacaoResposta);

						venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(),
								"transactionId", transacaoResposta));
					}

					/*
					 * Em transação do CRM aberto, quando a transação mudou, atualiza
					 * a tag transactionId dos dados complementares.
					 */
					if (crmTipo == CrmTipo.CRM_ABERTO && !StringUtil.nullOrEmpty(transacaoPdvLocal)
							&& !transacaoPdvLocal.equals(transacaoResposta)) {
						pdvDaldanor.getPdvLocal().setCtxTransacaoId(transacaoResposta);

						venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(),
								"transactionId", transacaoResposta));
					}

					// A CRM error stops before any discount is written. The finally block still
					// saves the sale.
					if (!StringUtil.nullOrEmpty(vendaResposta.getErro())) {
						controller.msgErro("Erro CRM: " + vendaResposta.getErro());
						return;
					}

					if (!vendaResposta.getItens().isEmpty()) {
						List<VendaItem> itens = venda.getItens();
						VendaItemCompValorDao daoVic = Dao.getDaoMov(VendaItemCompValorDao.class);

						for (CrmVendaItem item : vendaResposta.getItens()) {
							if (item.getValorDesconto() > 0.0) {
								// getIndex() is the item's position in venda.getItens(), so the
								// CRM reply must keep the sale's item order.
								VendaItem itemVenda = itens.get(item.getIndex());
								// Items that already carry a pack discount are skipped unless
								// DES_CRM_PROMOCAO is enabled.
								boolean podeAplicar = (permiteDescontoItemPromocao || itemVenda.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) == null);

								if (podeAplicar) {
									// The percentage is based on the CRM gross value, or on the
									// item's net value when that is zero. For example, a discount
									// of 5.00 on 20.00 gives 25.0. A zero base gives 0.0.
									double basePercentual = (item.getValorBruto() > 0.0) ?
											item.getValorBruto() : itemVenda.getValorLiquido();
											double percentual = (basePercentual > 0.0) ?
													MathUtil.round2(item.getValorDesconto() / basePercentual * 100.0) : 0.0;
													VendaItemCompValor itemComp = new VendaItemCompValor();
													itemComp.setVendaItem(itemVenda);
													itemComp.setTipoComplemento(TipoCompVendaItem.DESCONTOCRMITEM);
													itemComp.setValor(MathUtil.round2(item.getValorDesconto()));
													itemComp.setPercentual(percentual);
													itemComp.setDadosComplementar(item.getCodigoPromocao());
													itemComp.setQtde((item.getQtde() > 0.0 ? item.getQtde() : itemVenda.getQtde()));

													// Each discount is saved and also added to the
													// in-memory item values, so the screen refresh below
													// shows it before the sale is saved.
													daoVic.insert(itemComp);

													itemVenda.getValores().add(itemComp);
								}
							}
						}
					}

					if (crmContexto != null) {
						JsonObject objContexto = DaldanorGson.getGson().fromJson(crmContexto, JsonObject.class);

						if (objContexto.has("percentualValorSubtotal")) {
							// The context holds a percentage. For example, 10 applied to 200.00 of
							// net item value adds 20.00 to the subtotal discount returned by the
							// CRM.
							double percentual = objContexto.get("percentualValorSubtotal").getAsDouble() / 100.0;
							double valorDesconto = venda.getValorLiquidoItens() * percentual;

							vendaResposta.setDescontoSubTotal(vendaResposta.getDescontoSubTotal() + valorDesconto);
						}
					}

					if (vendaResposta.getDescontoSubTotal() > 0.0) {
						vendaService.setVendaDescontoCrm(venda, vendaResposta.getDescontoSubTotal(),
								vendaResposta.getCodigoPomocaoSubTotal());
					}

					tela.atualizaVenda(venda);
					
					String dadosComplementar;
					
					// A context returned by the CRM is merged into the complementary data.
					// Otherwise, the sale's data is kept as it is.
					if (StringUtil.nullOrEmpty(vendaResposta.getContext())) {
						dadosComplementar = venda.getDadosComplementar();
					} else {
						dadosComplementar = CrmUtil.mergeDadosComplementar(venda.getDadosComplementar(), vendaResposta.getContext());
					}
					
					// A redemption is offered only when the customer's balance is known, a minimum
					// above zero is configured, and the sale's net value is strictly above that
					// minimum. The amount is the balance times the configured percentage; for
					// example, 50.00 at 20 gives 10.00.
					if (cookie.has("valorCashBack") && config.getValorMinResgateCashBack() > 0 && venda.getValorLiquido() > config.getValorMinResgateCashBack()) {
						dadosComplementar = CrmUtil.removeTagDadosComplementar(dadosComplementar, "valorCashBack");
						double cashBack = MathUtil.round2(cookie.get("valorCashBack").getAsDouble() * config.getPercRegateCashBack() / 100.0);
						
						if (cashBack == 0.0) {
							// Returning here skips the write of dadosComplementar below, so the
							// sale keeps the data it had before this block.
							return;
						}
						
						int retornoMsg;
						
						if (config.isUtilizaCashbackParcial()) {
							// The dialog returns 1 for Total and 2 for Partial. Any other answer
							// leaves the data without a redemption. Without the partial option,
							// the full amount is always used.
							retornoMsg = controller.confirma(
									"O valor de resgate do saldo é " + MathUtil.formataValorMonetario(cashBack) + ", como deseja utilizar?",
									"Total",
									"Parcial",
									"Cancelar");							
						} else {
							retornoMsg = 1;
						}
						
						tela.fechaMensagemProcessando();
						
						try {
							if (retornoMsg == 1) {
								dadosComplementar = resgateCashbackTotal(venda, dadosComplementar, cashBack);
							} else if (retornoMsg == 2) {
								dadosComplementar = resgateCashbackParcial(venda, dadosComplementar, cashBack);
							}
						} catch (Exception e) {
							controller.msgErro("Falha ao tentar realizar o resgate do cashback " + e);
							// A failed redemption keeps the data without the cashback tag, and the
							// sale goes on without a redemption.
						}					
					}

					// The data from this pass (merged context plus any redemption tags) replaces
					// the sale's complementary data.
					venda.setDadosComplementar(dadosComplementar);

					tela.atualizaVenda(venda);

					return;
				} else {
					tela.fechaMensagemProcessando();
				}
			} while (!naoExibeMensagemOffline
					&& controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));
		} catch (Exception e) {
			// Only a UserException's message reaches the operator. Every exception is logged, and
			// the display returns to item entry.
			if (e instanceof UserException) {
				controller.msgErro(e.getMessage());
			}

			DaldanorLogger.error(e);
			controller.display("REGISTRANDO ITEM");
		} finally {
			// Persisting here covers every exit path, including the early returns and any
			// exception.
			tela.fechaMensagemProcessando();
			Dao.getDaoMov(PdvLocalDao.class).update(pdvDaldanor.getPdvLocal());
			Dao.getDaoMov(VendaDao.class).update(venda);
		}
	}

	private void coletaCupomDesconto() {
		// A single coupon goes through solicitaDado, which stores it with setPinsInformados.
		// Multiple coupons go through solicitaDadosOpcionais, which stores them with
		// setBinsInformados. A default message written to msgCupomDesconto stays in place for
		// later sales.
		switch (tipoEntradaCupomDesconto) {
		case CUPOM_UNICO:
			if (StringUtil.nullOrEmpty(msgCupomDesconto)) {
				msgCupomDesconto = "Informe um cupom de desconto";
			}

			solicitaDado(msgCupomDesconto, "Obrigatório informar um cupom de desconto");
			break;
		case MULTIPLOS_CUPOMS:
			if (StringUtil.nullOrEmpty(msgCupomDesconto)) {
				msgCupomDesconto = "Informe um ou mais cupons de descontos";
			}

			solicitaDadosOpcionais("Cupom Desconto", msgCupomDesconto);
			break;
		default:
			break;
		}
	}

	/**
	 * Loops until the operator cancels, which returns the data unchanged, or until a redemption
	 * within the balance ends with success. An amount above the balance, a CRM error, or a full
	 * subtotal discount without a tender code asks for the amount again.
	 */
	private String resgateCashbackParcial(Venda venda, String dadosComplementar, double cashBack) throws Exception {
		while (true) {
			Double valor = solicitaValorCashback();

			controller.display("REGISTRANDO FINALIZADORA");

			if (valor == null) {
				return dadosComplementar;
			}

			if (valor > cashBack) {
				controller.mensagem("O valor digitado não pode ser maior que o saldo\nDigitado: " + MathUtil.formataValorMonetario(valor) + "\n" +
						getMensagemCashback() + MathUtil.formataValorMonetario(cashBack));
				continue;
			}

			Tuple2<String, Boolean> ret = resgateCashback(venda, dadosComplementar, valor, false);

			if (ret.b) {
				return ret.a;
			}
		}
	}

	private String resgateCashbackTotal(Venda venda, String dadosComplementar, double cashBack) throws Exception {
		String retorno = resgateCashback(venda, dadosComplementar, cashBack, true).a;
		// On a CRM error, resgateCashback returns null data, so the data passed in is kept.
		return retorno != null ? retorno : dadosComplementar;
	}

	private Tuple2<String, Boolean> resgateCashback(Venda venda, String dadosComplementar, double cashBack, boolean total)
			throws Exception {
		String cashbackIdTransacao = null;
		CrmCashback resposta = null;

		// The redemption is capped at the sale's net value; for example, a balance of 120.00 on a
		// 100.00 sale redeems 100.00.
		if (cashBack > venda.getValorLiquido()) {
			cashBack = venda.getValorLiquido();
		}

		if (config.isUtilizaSenhaCashback()) {
			String senhaCashback = solicitaSenhaCashback();

			if (cashBack < venda.getValorLiquido()) {
				controller.display("REGISTRANDO FINALIZADORA");
			}

			// A cancelled password prompt counts as finished (true) and changes nothing, so the
			// partial loop stops asking.
			if (senhaCashback == null) {
				return new Tuple2<String, Boolean>(dadosComplementar, true);
			}

			vendaResposta.setSenhaCashback(senhaCashback);
		}

		vendaResposta.setValorCashback(cashBack);

		// With a cashback tender code, the redemption is registered as a payment of that tender.
		// Without one, it becomes a subtotal discount, which is refused when it would cover the
		// whole sale.
		if (config.getCodFinCashback() != 0) {
			resposta = crm.resgateCashback(vendaResposta, pdvDaldanor.getPdv());

			if (resposta != null) {
				if (resposta.getMensagemErro() != null) {
					controller.msgErro("Falha ao tentar realizar o resgate do cashback: " + resposta.getMensagemErro());
					return new Tuple2<String, Boolean>(null, false);
				}

				cashbackIdTransacao = resposta.getTransacaoId();

				controller.setDadosFinalizadoraCrm(config.getCodFinCashback(), cashBack);
			}
		} else {
			if (cashBack >= venda.getValorLiquido()) {
				controller.mensagem(
						"Não é possível utilizar 100% do valor do cashback como desconto de subtotal, necessário configurar uma finalizadora no Crm.");
				return new Tuple2<String, Boolean>(dadosComplementar, false);
			}

			resposta = crm.resgateCashback(vendaResposta, pdvDaldanor.getPdv());

			if (resposta != null) {
				if (resposta.getMensagemErro() != null) {
					controller.msgErro("Falha ao tentar realizar o resgate do cashback: " + resposta.getMensagemErro());
					return new Tuple2<String, Boolean>(null, false);
				}

				cashbackIdTransacao = resposta.getTransacaoId();

				if (total) {
					tela.mostraMensagemProcessando("Aguarde, aplicando desconto no subtotal");
				}

				vendaService.setVendaDesconto(venda, cashBack, 0.0, false, TipoCompVendaItem.DESCONTOSUBTOTAL);
			}
		}
		
		// Records the redeemed amount and the CRM transaction id as tags in the returned
		// complementary data.
		dadosComplementar = CrmUtil.trataDadosComplementares(dadosComplementar, "valorCashBack", String.valueOf(cashBack));
		dadosComplementar = CrmUtil.trataDadosComplementares(dadosComplementar, "idTransacaoCashback", cashbackIdTransacao);

		return new Tuple2<String, Boolean>(dadosComplementar, true);
	}

	/**
	 * Asks again on an empty password. A null result means the prompt was cancelled.
	 */
	private String solicitaSenhaCashback() {
		String senhaCashback = null;
		while (true) {
			senhaCashback = controller.solicitaSenhaCliente();

			if (senhaCashback == null || !senhaCashback.isEmpty()) {
				break;
			}

			controller.alertaDialogo("Senha não pode ser vazia");
		}

		return senhaCashback;
	}

	/**
	 * Asks again on a zero or negative amount. A null result means the prompt was cancelled.
	 */
	private Double solicitaValorCashback() {
		Double valorCashback = null;

		while (true) {
			valorCashback = controller.solicitaMoeda("Informe o valor");

			if (valorCashback == null || valorCashback > 0) {
				break;
			}

			controller.alertaDialogo("Valor não foi informado");
		}

		return valorCashback;
	}

	private void encerraEstornaVenda(Venda venda) {
		if (venda == null) {
			return;
		}

		do {
			// A sale with a COO and no cancelled COO is sent to the CRM; any other sale is
			// reversed. The text shown depends only on this test.
			String msgDisplay = (venda.getCoo() > 0 && venda.getCooCancelado() == 0) ? "Envio para o"
					: "Estorno do";
					msgDisplay += " programa de fidelidade";

					DaldanorLogger.logDebugger(TagPdv.CRM, "encerra / estorna crm: " + WorkFlowGson.getGson().toJson(venda));
					tela.mostraMensagemProcessando(msgDisplay);
					controller.display(msgDisplay);
					// Runs on every attempt, so a retry can ask the digital-coupon question again.
					resolveCupomDigital(venda);

					try {
						String crmContexto = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_CONTEXTO);
						if (crmContexto != null) {
							// The whole identification context is stored in the sale's
							// listaDescontos tag before the sale is sent.
							venda.setDadosComplementar(
									CrmUtil.trataDadosComplementares(venda.getDadosComplementar(), "listaDescontos", crmContexto));
						}
						CrmVenda crmVenda = crm.enviaVendaCrm(venda);
						String msg = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);
						// The coupon message from totalization is kept. The message from this send
						// is stored only when none exists yet.
						if (msg == null) {
							pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL, crmVenda.getMsgCupomFiscal());
						}
					} catch (Exception e) {
						DaldanorLogger.error(e);
						// Inside the do-while, continue jumps to the retry question. The finally
						// block still turns off pack application and closes the processing
						// message.
						continue;
					} finally {
						PromocaoService.getInstance().setAplicaPackCrm(false);
						tela.fechaMensagemProcessando();
					}

					return;
		} while (!naoExibeMensagemOffline
				&& controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));

		// Reached only after the operator declines a retry, or after one failed attempt when
		// offline messages are off. The sale is then handed to the server sync with a CRM
		// communication log type.
		VendaService.getInstance().enviarVendaServidor(venda, LogSincronizacaoTipo.COMUNICACAO_CRM);
	}

	private void estornaCashback() {
		do {
			// Reads the active sale on each attempt and stops when there is none. A null error
			// string from the CRM means the reversal succeeded.
			Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();

			if (venda == null) {
				return;
			}

			String msgDisplay = "Realizando o estorno do Cashback";

			DaldanorLogger.logDebugger(TagPdv.CRM, "estorno cashback crm: " + WorkFlowGson.getGson().toJson(venda));
			tela.mostraMensagemProcessando(msgDisplay);
			controller.display(msgDisplay);

			String erroEstornoCashback = crm.estornaCashback(venda);

			if (erroEstornoCashback == null) {
				tela.fechaMensagemProcessando();

				return;
			}

			controller.msgErro(erroEstornoCashback);
		} while (!naoExibeMensagemOffline
				&& controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));
	}

	private void resolveCupomDigital(Venda venda) {
		// Resolve o envio do cupom digital para o aplicativo do cliente
		boolean cupomDigital=false;
		// Without a context, the method returns before Impressoes is touched. A context without a
		// "cupomDigital" key sets digital sending off.
		String crmContexto = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_CONTEXTO);
		if (crmContexto == null)
			return;
		JsonObject objCrm = DaldanorGson.getGson().fromJson(crmContexto, JsonObject.class);
		
		JsonElement elCupomDigital = objCrm.get("cupomDigital");
		if (elCupomDigital !=null) {
			cupomDigital = elCupomDigital.getAsBoolean();
			// When the context says false, the customer is asked through the digital-coupon panel
			// if one exists, or otherwise through a confirmation dialog.
			if (!cupomDigital) { 
				tela.fechaMensagemProcessando();
				boolean retorno;
				if (temPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DIGITAL)) {
					retorno=controller.solicitaConfirmacaoPainel(TipoStatusCliente.SYS_PAINEL_CUPOM_DIGITAL);
				}else {
					retorno = controller.confirma("Deseja enviar o cupom para o aplicativo?");
				}
				if (retorno) {
					cupomDigital=true;
					objCrm.addProperty("cupomDigital", cupomDigital);
				}
			}
		}
		
		Impressoes.setEnviaCupomDigital(cupomDigital);
		if (cupomDigital) {
			// Digital sending also applies the configured choice about printing TEF receipts and
			// tags the sale with cupomDigital=true.
			Impressoes.setImprimeViasTef(config.isImprimeTef());
			venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(), "cupomDigital", String.valueOf(cupomDigital)));
			//a config de mensagem
			if (StringUtil.nullOrEmpty(config.getMensagemDispCupomDigital())) {
				controller.mensagem("Cupom disponivel no aplicativo ou site");
			}else {
				controller.mensagem(config.getMensagemDispCupomDigital());
				
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private boolean selecionaCampanhasAberto() {
		JsonElement campanhasAberto = pdvDaldanor.getWorkCookieValor(TipoWorkCookie.CRM_CONTEXTO);
		
		if (campanhasAberto == null) {
			return true;
		}
		
		List<CrmAbertoCampanha> campanhasListadas = new ArrayList<CrmAbertoCampanha>();
		List<Integer> campanhasPreSelecionadas = new ArrayList<Integer>();
		List<Tuple2<Integer, String>> listaDlgSelecao = new ArrayList<Tuple2<Integer, String>>();

		String campanhasJson = campanhasAberto.getAsString();
		
		JsonObject objAberto = DaldanorGson.getGson().fromJson(campanhasJson, JsonObject.class);
		// "abertoCampanhas" is itself a JSON array stored as a string, so it is parsed a second
		// time. A parse error is shown and logged, and the method continues with an empty array.
		String retCamps = objAberto.get("abertoCampanhas").getAsString();
		JsonArray campanhas = new JsonArray();

		try {
			campanhas = DaldanorGson.getGson().fromJson(retCamps, JsonArray.class);			
		} catch (JsonSyntaxException e) {
			controller.msgErro("Retorno diferente do esperado: " + e.getMessage());
			DaldanorLogger.error("Erro no tipo de conversão: " + retCamps, e);
		}

		for (JsonElement e : campanhas) {
			CrmAbertoCampanha c = DaldanorGson.getGson().fromJson(e, CrmAbertoCampanha.class);
			campanhasListadas.add(c);

			// Required campaigns go to the selection dialog. All other campaigns are pre-selected
			// and placed in the context without asking.
			if (c.isCampaignRequired()) {
				Tuple2<Integer, String> t = new Tuple2<Integer, String>();
				t.a = c.getCampaignId();
				t.b = c.getCampaignName();
				listaDlgSelecao.add(t);
			} else {
				campanhasPreSelecionadas.add(c.getCampaignId());
			}
		}

		String ctx = StringUtil.arrayListToString(campanhasPreSelecionadas);
		vendaResposta.setContext(ctx);

		// Without a customer CPF, only the pre-selected campaigns are used.
		if (!StringUtil.nullOrEmpty(pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente())) {
			EntradaDado.Dado dado;
			
			while (true) {
				dado = controller.solicitaMultiOpcaoDado("Selecione as campanhas", listaDlgSelecao);
				
				if (dado.isEsc()) {
					return false;
				}
				
				if (dado.isEntra()) {
					if (!dado.asString().isEmpty()) {
						// The selected ids are appended after any pre-selected ids, with a comma.
						vendaResposta.setContext(StringUtil.nullOrEmpty(vendaResposta.getContext()) ? dado.asString()
								: vendaResposta.getContext() + "," + dado.asString());
					}			

					DaldanorLogger.logDebugger(TagPdv.CRM, "CRM Aberto, campanhas selecionadas: " + vendaResposta.getContext());
	
					boolean necessitaBin = false;
					boolean necessitaPinCode = false;
	
					for (String c : vendaResposta.getContext().split(",")) {
						CrmAbertoCampanha cEncontrada = Utils.forAndFind(campanhasListadas,
								campanha -> ((campanha.isCardBinRequired() || campanha.isPinCodeRequired()) &&
										(campanha.getCampaignId() == Integer.valueOf(c)) ? campanha : null));
	
						if (cEncontrada != null) {
							// Per campaign, a card-bin requirement takes precedence over a
							// pin-code requirement.
							if (cEncontrada.isCardBinRequired()) {
								necessitaBin = true;
							} else if (cEncontrada.isPinCodeRequired()) {
								necessitaPinCode = true;
							}
						}
					}
	
					// If a bin or pin prompt is cancelled, the condition fails and the loop shows
					// the campaign dialog again.
					if ((!necessitaBin || solicitaDadosObrigatorios("Bins informados", "Digite um bin",
							"Obrigatório informar pelo menos 1 (um) bin")) &&
							(!necessitaPinCode || solicitaDado("Digite um pin code", "Obrigatório informar um pin code"))) {
						return true;
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Asks for a number. A non-empty entry is stored with setPinsInformados and returns true. An
	 * empty Enter shows msgObrigatorio and asks again. Esc returns false. The single-coupon path
	 * also uses this method.
	 */
	public boolean solicitaDado(String descricao, String msgObrigatorio) {
		EntradaDado.Dado dado;
		
		do {
			dado = controller.solicitaDado(descricao, TipoDado.NUMERO, (String) null);
	
			if (dado.isEntra()) {
				if (!dado.asString().isEmpty()) {
					vendaResposta.setPinsInformados(dado.asString());
					return true;
				}
	
				controller.msgErro(msgObrigatorio);			
			}
		} while (!dado.isEsc());
	
		return false;
	}

	/**
	 * Same loop as solicitaDado, but it uses the multi-value prompt and stores the entry with
	 * setBinsInformados.
	 */
	private boolean solicitaDadosObrigatorios(String titulo, String msg, String msgObrigatorio) {
		EntradaDado.Dado dado;
		
		do {
			dado = controller.solicitaMultiDado(titulo, msg);
	
			if (dado.isEntra()) {
				if (!StringUtil.nullOrEmpty(dado.asString())) {
					vendaResposta.setBinsInformados(dado.asString());
					return true;
				}
	
				controller.msgErro(msgObrigatorio);
			}
		} while (!dado.isEsc());
	
		return false;
	}
	
	/**
	 * Asks only once. CRM_PET_CAMP requests text input. Enter stores the entry, even an empty one,
	 * and returns true; Esc returns false.
	 */
	private boolean solicitaDadosOpcionais(String titulo, String msg) {
		EntradaDado.Dado dado;
		
		if (crmTipo != CrmTipo.CRM_PET_CAMP) {
			dado = controller.solicitaMultiDado(titulo, msg);		
		} else {
			dado = controller.solicitaMultiDado(titulo, msg, TipoDado.TEXTO);
		}
		
		if (dado.isEntra()) {
			vendaResposta.setBinsInformados(dado.asString());
			return true;
		}
		
		
		return false;
	}

	private void abreVenda(boolean confirma) {
		PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();

		// Skips identification when the cart has a comanda order and CRM orders are disabled.
		if (!utilizaPedidoCrm && BaseController.getCarrinhoController().getPedidoComanda() > 0) {
			return;
		}

		// An identified customer with a CPF in context is not asked again.
		if ((clienteIndentifiacado) && (!StringUtil.nullOrEmpty(pdvLocal.getCtxCpfCnpjCliente()))) {
			return;
		}

		boolean consultar = true;
		boolean possuiPainel = tela.getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_CLIENTE_CRM.getDescricao());
		DaldanorLogger.logDebugger(TagPdv.CRM, "classe 'WorkFlowCRMService', antes de perguntar se participa do CRM");

		if (controller != null && consultar) {
			String cpfCnpj = null;
			boolean emErroComunicacao = false;
			
			if (confirma) {
				// When the method is called at sale opening, a CPF already in context is reused.
				// Any CPF present still goes through a new query.
				cpfCnpj = pdvLocal.getCtxCpfCnpjCliente();
			}

			if (cpfCnpj == null) {
				if (!possuiPainel) {
					String pergunta = config.getPerguntaPdv();

					if (StringUtil.nullOrEmpty(pergunta)) {
						pergunta = "Participa Promoção?";
					}
					
					// Repeats while the operator submits a blank CPF and agrees to try again. A
					// null result (cancelled) or a filled CPF ends the loop.
					do {
						if (config.isUtilizaPerguntaPDV()) {
							consultar = controller.confirma(pergunta);

							if (consultar) {
								cpfCnpj = controller.solicitaCliente("- Cliente", TipoDado.CPF_CNPJ);
							}
						} else {
							cpfCnpj = controller.solicitaCliente(pergunta, TipoDado.CPF_CNPJ);
						}
					} while (cpfCnpj != null && cpfCnpj.trim().isEmpty()
							&& controller.confirma("Cliente não informado, deseja digitar novamente?"));
				} else {
					cpfCnpj = controller.solicitaClientePainel(TipoStatusCliente.SYS_PAINEL_CLIENTE_CRM, "- Cliente", null);
				}
			}

			// A query with no CPF is sent only when the config allows it.
			if (!StringUtil.nullOrEmpty(cpfCnpj) || config.isConsultaSemCpfInformado()) {
				CrmConsultaCliente consulta = preparaConsultaClienteCrm(pdvLocal, cpfCnpj);

				try {
					do {
						// Reset on each attempt, so the finally block reacts only to the last
						// attempt's result.
						emErroComunicacao = false;

						if (pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
							tela.mostraMensagemProcessando("Consultando o programa de fidelidade");
						}

						controller.display("Consultando o programa de fidelidade");
						crmConsultaClienteResposta = crm.consultaCliente(consulta);
						controller.setCrmCliente(crmConsultaClienteResposta);

						DaldanorLogger.logDebugger(TagPdv.CRM, "resposta consulta cliente: "
								+ WorkFlowGson.getGson().toJson(crmConsultaClienteResposta));
						
						if(crmConsultaClienteResposta != null ) {
							if (crmConsultaClienteResposta.getMensagemErro() == null) {
								CrmTipoCadastro situacaoCadastrado = crmConsultaClienteResposta.getCadastrado();

								// Any status other than NAO_CADASTRADO turns on CRM pack
								// application.
								if (crmConsultaClienteResposta.getCadastrado() != CrmTipoCadastro.NAO_CADASTRADO) {
									aplicaPackCrmExclusive();
								}

								String nome = crmConsultaClienteResposta.getNome();
								
								if (situacaoCadastrado == CrmTipoCadastro.NAO_CADASTRADO && StringUtil.nullOrEmpty(nome)) {
									nome = "Cliente não cadastrado";
								}
								
								if (!StringUtil.nullOrEmpty(nome) && situacaoCadastrado == CrmTipoCadastro.CADASTRADO) {
									boolean isExibeSaldoZerado = config.isExibeSaldoZeradoCliente();
									Double valorCashBack = crmConsultaClienteResposta.getValorCashBack();
									String msgSaldoCashBack = valorCashBack == null ? ""
											: "\n" + getMensagemCashback() + MathUtil.formataValorMonetario(valorCashBack);
									
									if (isExibeSaldoZerado || valorCashBack != null && valorCashBack > 0) {
										controller.mensagemDialogo("Seja Bem-Vindo", nome + msgSaldoCashBack);
									} else {
										controller.mensagemDialogo("Seja Bem-Vindo", nome);
									}
									
									if (crmConsultaClienteResposta.getConfigCrmCampoCadastroAtualiza() != null) {
										efetuaAtualizacaoCadastro(consulta, crmConsultaClienteResposta);
									}									
								}

								if (!StringUtil.nullOrEmpty(crmConsultaClienteResposta.getContext())) {
									pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CRM_CONTEXTO, crmConsultaClienteResposta.getContext());
								}
								
								List<String> emailsRetorno = crmConsultaClienteResposta.getEmails();
								
								if (!Utils.nullOrEmpty(emailsRetorno)) {
									JsonArray emails = DaldanorGson.getGson().toJsonTree(emailsRetorno).getAsJsonArray();
									String emailsAsString = emails.toString();
									pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS, emailsAsString);
								} else {
									pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
								}

								setaContextoCpfCliente(situacaoCadastrado, crmConsultaClienteResposta.getCpfCnpj());

								if (situacaoCadastrado == CrmTipoCadastro.CADASTRADO) {
									if (!StringUtil.nullOrEmpty(nome)) {
										// Only the first line of the name is kept, cut to 120
										// characters; the RG is cut to 15 characters.
										nome = nome.split("\n")[0];

										if (nome.toCharArray().length > 120) {
											nome = nome.substring(0, 120);
										}
										
										crmConsultaClienteResposta.setNome(nome);
									}

									pdvLocal.setCtxNomeCliente(Utils.isoToUtf8(nome));

									if (!StringUtil.nullOrEmpty(crmConsultaClienteResposta.getRg())) {
										String rg = crmConsultaClienteResposta.getRg();
										rg = rg.length() > 15 ? rg.substring(0, 15) : rg;
										pdvLocal.setCtxRgCliente(rg);
									}

									pdvLocal.setCtxDataNascimentoCliente(crmConsultaClienteResposta.getDataNascimento());
									pdvLocal.setCtxTransacaoId(crmConsultaClienteResposta.getTransacaoId());

									if (crmConsultaClienteResposta.getValorCashBack() != null) {
										// The balance goes into the per-sale cookie for
										// totalizaVenda. A missing balance removes a stale one.
										cookie.addProperty("valorCashBack", crmConsultaClienteResposta.getValorCashBack());
									} else if (cookie.has("valorCashBack")) {
										cookie.remove("valorCashBack");
									}

									resolveTabelaPreco(crmConsultaClienteResposta);

									clienteIndentifiacado = true;

									// The loop is left only after the identified flag is set and
									// the post-identification event is sent.
									controller.notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_APOS);

									break;
								} else if (situacaoCadastrado == CrmTipoCadastro.CADASTRO_INCOMPLETO) {
									if (temPainel(TipoStatusCliente.SYS_PAINEL_CLIENTE_CADASTRO_INCOMPLETO_CRM)) {
										pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_CLIENTE_CADASTRO_INCOMPLETO_CRM);
										controller.aguardaEntra();
										pdvDaldanor.clearStatusCliente();
									}

									boolean solicitaAtualizacaoCadastral = crmConsultaClienteResposta.isSolicitaAtualizacaoCadastral();
									String msgConfirma = StringUtil.nvl(config.getPerguntaCadastroClienteIncompleto(),
											"Deseja finalizar o cadastro para participar do nosso clube?");
									String msgAlerta = StringUtil.nvl(config.getPerguntaCadastroClienteIncompleto(),
											"Finalize o cadastro para participar do clube");

									// With a registration panel, the answer counts as yes without
									// asking. Otherwise, the customer is asked only when the CRM
									// requests an update; if not, an alert is shown and the answer
									// counts as no. The form opens only when the CRM requested the
									// update.
									boolean efetuaAtualizacao = temPainel(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM)
											|| (solicitaAtualizacaoCadastral ? 
													controller.confirma(nome + "\n" + msgConfirma) :
                                                exibeAlertaAtualizaCadastro(nome + "\n" + msgAlerta));
                                    if (efetuaAtualizacao && solicitaAtualizacaoCadastral) {
										efetuaCadastroFormulario(cpfCnpj);
									} else{
										resolveTabelaPreco(crmConsultaClienteResposta);
									}

									break;
								} else if (situacaoCadastrado == CrmTipoCadastro.NAO_CADASTRADO) {
									processaClienteNaoCadastrado(cpfCnpj, nome);
								}

								break;
							} else {
								// On a CRM error message, the typed CPF is kept in context only if
								// the config says so, and there is no retry.
								if(config.isEnviaCpfComErroNaConsulta()) {
									pdvLocal.setCtxCpfCnpjCliente(cpfCnpj);
								}

								controller.msgErro(crmConsultaClienteResposta.getMensagemErro());

								break;
							}
						} else {
							if(config.isEnviaCpfComErroNaConsulta()) {
								pdvLocal.setCtxCpfCnpjCliente(cpfCnpj);
							}

							// A null reply is a communication failure. The typed CPF is kept when
							// the config says so or when offline messages are off.
							emErroComunicacao = true;
							DaldanorLogger.error("CRM: Falha na comunicação com o programa de fidelidade");

							if (naoExibeMensagemOffline) {
								pdvLocal.setCtxCpfCnpjCliente(cpfCnpj);
							}
						}
					} while (!naoExibeMensagemOffline && controller
							.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));
				} catch (Exception e) {
					if (e instanceof UserException) {
						controller.msgErro(e.getMessage());
					}

					DaldanorLogger.error(e);
				} finally {
					// After a final communication failure, the offline price table (when
					// configured with a non-zero id) and the offline pack are applied.
					if (emErroComunicacao) {
						if (config.isUtilizaTabelaOffline() && config.getTabelaPrecoId() != 0) { 
							pdvLocal.setCtxTabelaPrecoId(config.getTabelaPrecoId());
						}

						if (config.isAplicaPackOffLine()) {
							aplicaPackCrmExclusive();
						} 
					}

					tela.fechaMensagemProcessando();
				}
			}
		}
	}

	/**
	 * cpfCnpj may be null when the config allows a query without a CPF.
	 */
	private CrmConsultaCliente preparaConsultaClienteCrm(PdvLocal pdvLocal, String cpfCnpj) {
		CrmConsultaCliente consulta = new CrmConsultaCliente();
		consulta.setPdvId(pdvLocal.getPdvId());
		consulta.setCodigoDigitado(cpfCnpj);

		return consulta;
	}

	/**
	 * The pack cookie is written as "true" only once per context; the constructor checks it.
	 */
	private void aplicaPackCrmExclusive() {
		String crmContexto = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.APLICA_PACK_CRM_EXCLUSIVO);

		if (crmContexto == null) {
			pdvDaldanor.addWorkCookieJson(TipoWorkCookie.APLICA_PACK_CRM_EXCLUSIVO, "true");
		}

		PromocaoService.getInstance().setAplicaPackCrm(true);
	}

	/**
	 * Stores the CPF returned by the CRM, not the one typed. The CPF is kept for registered
	 * customers, and for incomplete or unregistered customers only when the matching config flag
	 * is set. Otherwise, the context CPF is cleared.
	 */
	private void setaContextoCpfCliente(CrmTipoCadastro situacao, String cpf) {
		PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
		boolean deveSalvarCpf = false;
		
		if (situacao == CrmTipoCadastro.CADASTRADO) {
			deveSalvarCpf = true;
		} else if (situacao == CrmTipoCadastro.CADASTRO_INCOMPLETO && config.isEnviaCpfClienteIncompleto()){
			deveSalvarCpf = true;
		} else if (situacao == CrmTipoCadastro.NAO_CADASTRADO && config.isEnviaCpfClienteNaoCadastrado()){
			deveSalvarCpf = true;
		}
		
		if (deveSalvarCpf) {
			pdvLocal.setCtxCpfCnpjCliente(cpf);
		} else {
			pdvLocal.setCtxCpfCnpjCliente(null);
		}
	}

	private String getMensagemCashback() {
		return StringUtil.nullOrEmpty(config.getMsgSaldoCashback()) ? "Saldo: " : config.getMsgSaldoCashback();
	}

	private void processaClienteNaoCadastrado(String cpfCnpj, String tituloNaoCadastrado) {
		String msg = config.getPerguntaClienteNaoCadastrado();
		
		if (StringUtil.nullOrEmpty(msg)) {
			msg = "Deseja efetuar seu cadastro no clube?";
		}
		
		if (config.isUtilizaFormularioCadastro()) {
			boolean efetuaCadastro = temPainel(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM)
					|| controller.confirma(tituloNaoCadastrado + "\n" + msg);

			if (efetuaCadastro) {
				efetuaCadastroFormulario(cpfCnpj);
			}
		} else {
			if (temPainel(TipoStatusCliente.SYS_PAINEL_CLIENTE_NAO_CADASTRADO_CRM)) {
				pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_CLIENTE_NAO_CADASTRADO_CRM);
				controller.aguardaEntra();
				pdvDaldanor.clearStatusCliente();
			} else {
				controller.mensagemDialogo(tituloNaoCadastrado);
			}
		}
	}

	/**
	 * A CRM table code above zero is looked up by key, and an unknown code leaves id 0. A code of
	 * zero or less uses the configured table id.
	 */
	private void resolveTabelaPreco(CrmConsultaClienteResposta resp) {
		int tabelaPrecoId = 0;
		int cdg = resp.getTabelaPrecoCodigo();
		
		if (cdg > 0) {
			TabelaPreco tp = tabelaPrecoDao.findKey(cdg);
	
			if (tp != null) {
				tabelaPrecoId = tp.getId();
			}
		} else {
			tabelaPrecoId = config.getTabelaPrecoId();
		}
		
		pdvDaldanor.getPdvLocal().setCtxTabelaPrecoId(tabelaPrecoId);
	}

	private void efetuaAtualizacaoCadastro(CrmConsultaCliente consulta, CrmConsultaClienteResposta resp) {		
		// Only fields marked as questions are processed. A yes confirms the data with the CRM; a
		// no asks for a new value, stores it in the field, and sends the whole field list. A
		// non-empty CRM reply is shown and ends that field. Otherwise, the retry question applies.
		for (ConfigCrmCampoCadastroAtualiza campo: resp.getConfigCrmCampoCadastroAtualiza()) {
			do {
				String retornoConfirma = null;
				
				if (campo.isPergunta()) {
					DaldanorTefService tefService = DaldanorTefService.getInstance();
					boolean cadastroCorreto = false;
					
					// With pin pad confirmation configured but no pin pad in use, the answer stays
					// false, so a new value is requested.
					if (config.isUtilizaPinPad()) {
						if (tefService.utilizaPinpad()) {
							String msgEntraAnula = "Sim - [ENTRA]\nNao - [ANULA]";
							cadastroCorreto = tefService.solicitaConfirmacaoPinpad(StringUtil.quebraStringEmLinhas(campo.getTexto(), 16) + msgEntraAnula);
						}
					} else {
						cadastroCorreto = controller.confirma(campo.getTexto());
					}				

					if (cadastroCorreto) {
						retornoConfirma = crm.confirmaCrm(consulta);
					} else {
						EntradaDado.Dado dado = controller.solicitaDado("Informe " + campo.getNome(),
								TipoDado.fromName(campo.getTipoDado()), Arrays.asList(
										DispositivoEntrada.TECLADO,	tefService.utilizaPinpad() ? DispositivoEntrada.PIN_PAD : null));
					
						campo.setTexto(dado.asString());
					
						retornoConfirma = crm.atualizaCliente(consulta, resp.getConfigCrmCampoCadastroAtualiza());
					}
				}
				
				if (!StringUtil.nullOrEmpty(retornoConfirma)) {
					controller.mensagem(retornoConfirma);
					
					break;
				}
			} while (!naoExibeMensagemOffline
					&& controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?"));
		}
	}

	private void efetuaCadastroFormulario(String cpfCnpj) {
		// Clears pending input first. Without a panel, the fields are asked for and registered at
		// once. With a panel, the CPF is filled in and the flow waits for ENTRA, which
		// cadastraCliente or cancelaCadastroCliente provide.
		boolean possuiPainel = temPainel(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM);

		BaseIO.getInstance().limpaDados();
		
		if (!possuiPainel) {
			CrmCliente cadastro = preencheCrmCliente();
			cadastro.setCpf(cpfCnpj);
			
			doCadastraCliente(cadastro);
		} else {
			tela.setTexto(ComponenteSistema.CPF_CNPJ_CLIENTE, cpfCnpj);
			pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_CADASTRO_CRM);
			tela.fechaMensagemProcessando();
			controller.aguardaEntra();
		}
	}

	private CrmCliente preencheCrmCliente() {
		JsonObject crmCliente = new JsonObject();
		
		// Each configured field names its data type and a comma-separated list of input devices.
		// Answers are keyed by field name, and Gson maps them onto CrmCliente by property name.
		for (ConfigCrmCampoCadastroAtualiza campo : config.getCadastro()) {
			TipoDado tipo = TipoDado.fromName(campo.getTipoDado());
			List<DispositivoEntrada> dispos = new ArrayList<DispositivoEntrada>();
			String[] entradas = campo.getTiposEntrada().split(",");
			
			for (int i = 0; i < entradas.length; i++) {
				dispos.add(DispositivoEntrada.fromName(entradas[i]));
			}

			EntradaDado.Dado dado = controller.solicitaDado(campo.getTexto(), tipo, dispos);
			crmCliente.addProperty(campo.getNome(), dado.valor.toString());
		}

		return DaldanorGson.getGson().fromJson(crmCliente, CrmCliente.class);
	}

	private void doCadastraCliente(CrmCliente cadastro) {
		// A CRM error lets the operator retry by filling the form again, keeping the CPF.
		// Declining ends the method. A null reply uses the communication retry question.
		if (pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
			tela.mostraMensagemProcessando("Efetuando o cadastro no programa de fidelidade");
		}
		
		controller.display("Efetuando o cadastro no programa de fidelidade");

		boolean solicitaRecadastro = false;

		try {
			do {
				if (solicitaRecadastro) {
					String cpfCnpj = cadastro.getCpf();
					cadastro = preencheCrmCliente();
					cadastro.setCpf(cpfCnpj);
					solicitaRecadastro = false;
				}

				PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
				cadastro.setCodOperador(pdvLocal.getOperadorAtivo().getCodigo());
				cadastro.setNroLoja(pdvLocal.getPdv().getLoja().getCodigo());
				cadastro.setPdvId(pdvLocal.getPdvId());

				CrmConsultaClienteResposta resp = crm.cadastraCliente(cadastro);

				if (resp != null) {
					if (StringUtil.nullOrEmpty(resp.getMensagemErro())) {
						// After a successful registration, the configured price table is applied
						// when its id is found.
						TabelaPreco preco = tabelaPrecoDao.findKey(config.getTabelaPrecoId());
						
						if (preco != null) {
							pdvLocal.setCtxTabelaPrecoId(preco.getId());
						}

						return;
					} else {
						solicitaRecadastro = controller.confirma(resp.getMensagemErro() + "\nTentar novamente?");

						if (!solicitaRecadastro) {
							return;
						}
					}
				} else {
					DaldanorLogger.error("CRM: Falha na comunicação com o programa de fidelidade");
				}
			} while (solicitaRecadastro || (!naoExibeMensagemOffline
					&& controller.confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?")));
		} finally {
			tela.fechaMensagemProcessando();
		}
	}

	private void setTempoEspera() {
		// Runs on a background job and checks every 2 seconds. The job stops once an identified
		// customer has an active sale. After more than 30 seconds with no input, it clears the
		// PdvLocal context and saves it, so the clearing happens between about 30 and 32 seconds
		// after the last input.
		Jobs.run(() -> {
			pdvDaldanor.getEntradaDado().iniciaTempoUltimaEntrada();			
			PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();

			while (!Jobs.isTerminated()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if ((clienteIndentifiacado) && pdvLocal.getVendaAtiva() != null) {
					break;
				}

				int decorrido = (int) ((System.currentTimeMillis() - pdvDaldanor.getEntradaDado().getTempoUltimaEntrada()) / 1000);

				if (decorrido > 30) {
					pdvLocal.limpaContexto();
					Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);

					break;
				}
			}
		});
	}
	
	/**
	 * Checks whether the screen has created the panel for that customer status.
	 */
	private boolean temPainel(TipoStatusCliente status) {
		return tela.getStatusPaineisCriados().contains(status.getDescricao());
	}

	@Override
	public String getAlias() {
		return "daldanor_crm";
	}
	
	/**
	 * Always returns false, so the incomplete-registration check does not open the form and
	 * applies the price table instead.
	 */
	private boolean exibeAlertaAtualizaCadastro(String msg){
        controller.alertaDialogo(msg);
        return false;
    }
}
