/*
 * Drives a self-checkout with a conveyor belt. Once an item is registered and, when needed, its
 * weight is confirmed, it sends the item along the belt. A cyclic job polls the belt every 300 ms
 * to detect success, status errors or transport errors. The validaEsteira, itemAtualTransporte and
 * aguardandoConfirmacaoTransporte fields tie events and polling together, and most methods
 * synchronize on this instance, as does the job. Belt releases for one item or for the whole sale
 * are persisted, queued for synchronization and attached to the item or sale.
 */
package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.Utils;
import daldanor.controller.TipoStatusCliente;
import daldanor.daos.LiberacaoDao;
import daldanor.dispositivos.DaldanorEsteira;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.job.Jobs;
import daldanor.tela.Tela;

/**
 * Implementação especifica para o self com esteira
 **/
public class WorkFlowSelfServiceEsteira extends WorkFlowSelfService {

	/**
	 * Key under which the transport message is shown, so fechaProcessandoEsteira closes only that
	 * message.
	 */
	private static final String PROCESSO_ESTEIRA = "processo_esteira";
	/**
	 * Read once when the instance is created, so a later change of the belt device in pdvDaldanor is
	 * not seen here.
	 */
	private DaldanorEsteira daldanorEsteira = pdvDaldanor.getEsteiraSelf();
	/**
	 * Gates the polling job; it is turned on at startup (unless the sale has a belt release),
	 * after sale opening and at operation start, and off before sale opening, after cash closing,
	 * on cancel or close, on sale release and on return to the initial panel.
	 */
	private boolean validaEsteira;
	/**
	 * Item sent to the belt whose arrival has not yet been seen; the polling job clears it.
	 */
	private VendaItem itemAtualTransporte;
	/**
	 * While true the polling job skips its tick, so a pending retry dialog is not queued a second
	 * time 300 ms later.
	 */
	private boolean aguardandoConfirmacaoTransporte;

	@Override
	protected void evInicioAplicacao() {
		synchronized (this) {
			super.evInicioAplicacao();
			Venda venda = pdvLocal.getVendaAtiva();
			// On restart with an open sale but no item in weight conference, weight checking is
			// switched off.
			if (itemAtualConferencia == null && venda != null) {
				desativaConferencia();
			}
			if (venda != null) {
				Liberacao lib = pdvLocal.getVendaAtiva().getLiberacao(Operacao.LIBERA_ESTEIRA_CUPOM);
				if (lib == null) {
					validaEsteira = true;
				} else {
					DaldanorLogger.logDebugger(TagPdv.SELF, "Validação da esteira não habilitada pois há uma liberação de esteira durante o cupom atual");
				}
			}
			// An item still in conference counts as in transit, so the job will not report success
			// until conference ends.
			itemAtualTransporte = itemAtualConferencia;
			iniciaServicoStatus();
			resetaErros();
			atualizaDetalhesSelf();
		}
	}

	@Override
	protected void evAberturaVendaAntes() {
		super.evAberturaVendaAntes();
		validaEsteira = false;
	}

	@Override
	protected void evFechamentoCaixaApos() {
		super.evFechamentoCaixaApos();
		validaEsteira = false;
	}

	@Override
	protected void evAberturaVendaApos() {
		synchronized (this) {
			controller.limpaAutorizadorSessao();
			// While waiting for weight, reader, lamp, scale and belt validation are left as they
			// were.
			if (!aguardandoPeso) {
				ligaLeitor();
				acendeAmarelo();
				ativaBalanca();
				validaEsteira = true;
				if (itemAtualConferencia != null) {
					ativaConferencia();
				} else {
					desativaConferencia();
				}
			}
		}
	}

	@Override
	protected void evCancelamentoEncerramentoVendaApos(Venda venda) {
		super.evCancelamentoEncerramentoVendaApos(venda);
		synchronized (this) {
			validaControlePeso = false;
			validaEsteira = false;
			aguardandoPeso = false;
			pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
		}
	}

	@Override
	protected void doIniciaOperacao() {
		super.doIniciaOperacao();
		desativaConferencia();
		resetaErros();
		validaEsteira = true;
	}

	@Override
	protected void evRegistroItemApos(VendaItem vendaItem) {
		synchronized (this) {
			Liberacao lib = pdvLocal.getVendaAtiva().getLiberacao(Operacao.LIBERA_ESTEIRA_CUPOM);
			// Com liberação de esteira no cupom o item não é transportado
			if (lib != null) {
				DaldanorLogger.logDebugger(TagPdv.SELF, "Item " + vendaItem.getCodigoInformado() + " não será transportado pois há uma liberação de esteira"
												+ " durante o cupom atual");
				determinaNecesidadeIntervencaoFiscalMercMaior(vendaItem);
				return;
			}
			// Set before the super call so the base processing already sees the item in transit
			// and conference active.
			itemAtualTransporte = vendaItem;
			ativaConferencia();
			super.evRegistroItemApos(vendaItem);
			// If weight checking is off after the base processing and the item goes on the scale,
			// transport starts after a 3 s pause; the lock is held during the pause, so the
			// polling job waits. Otherwise transport waits for definePesoConferido.
			if (!validaControlePeso && isControlaOuNaoControlaColocaBalanca(itemAtualTransporte.getMercadoria())) {
				Tela.get().mostraMensagemProcessando("Coloque a mercadoria na esteira...");
				Utils.sleep(3000);// Tempo para coloca a mercadoria sobre a esteira
				Tela.get().fechaMensagemProcessando();
				efetuaTransporteEsteira();
			}
		}
	}

	@Override
	protected void processaItemNaoControlaNaoColocaBalanca() {
		synchronized (this) {
			desativaConferencia();
			super.processaItemNaoControlaNaoColocaBalanca();
		}
	}

	@Override
	protected void definePesoConferido() {
		synchronized (this) {
			// Called once the weight is accepted; nothing happens while belt validation is off.
			if (validaEsteira) {
				if (itemAtualTransporte != null && isControlaOuNaoControlaColocaBalanca(itemAtualTransporte.getMercadoria())) {
					efetuaTransporteEsteira();
				}
				desativaConferencia();
			}
		}
	}

	@Override
	protected void limpaVariaveisLocais() {
		// Help is only ended when no item is still in transit.
		if (itemAtualTransporte == null)
			doEncerraAjuda();
		itemAtualConferencia = null;
		inicioTempoAjuda = 0;
		removeAguardandoPeso();
	}

	@Override
	protected void iniciaServicoStatus() {
		super.iniciaServicoStatus();
		Jobs.registerCyclicMillis(300, () -> {
			synchronized (this) {
				// Runs before the early return, so the adult-goods panel appears even while belt
				// validation is off.
				if (aguardandoFiscalLibDestinadoMaior && !aguardandoAjudaCliente) {
					mostraPainelMercadoriaDestinadaMaior();
				}
				if (!validaEsteira || aguardandoAjudaCliente || aguardandoConfirmacaoTransporte || aguardandoFiscalLibDestinadoMaior) { return; }
				daldanorEsteira.vertificaStatus();
				// Order matters: a pending belt answer ends the tick with the reader off; a status
				// error asks for help; a transport error opens the retry dialog.
				if (daldanorEsteira.isAguardandoResposta()) {
					desligaLeitor();
					return;
				} else if (daldanorEsteira.isErroStatus()) {
					fechaProcessandoEsteira();
					solicitaAjudaEsteira();
					return;
				} else if (daldanorEsteira.isErroTransporte()) {
					aguardandoConfirmacaoTransporte = true;
					// The flag is set again inside the task and cleared at its end whatever the
					// answer, including when there is no active sale.
					controller.executaNoFluxoPrincipal(() -> {
						Venda vendaAtiva = pdvLocal.getVendaAtiva();
						if (vendaAtiva != null) {
							aguardandoConfirmacaoTransporte = true;
							VendaItem ultimoItem = vendaAtiva.getUltimoItem();
							DaldanorLogger.logDebugger(TagPdv.SELF, "Erro ao efetuar o transporte da mercadoria " + ultimoItem.getCodigoInformado());
							fechaProcessandoEsteira();
							acendeVermelho();
							desligaLeitor();
							if (controller.confirma("Mercadoria não passada pela esteira, deseja tentar novamente?")) {
								resetaErros();
								efetuaTransporteEsteira();
							} else {
								solicitaAjudaEsteira();
							}
						}
						aguardandoConfirmacaoTransporte = false;
					});
				}
				// Success is concluded only when the belt reports no transport error, an item is
				// in transit and none is in conference; it turns the reader and yellow lamp back
				// on.
				if (!daldanorEsteira.isErroTransporte() && itemAtualTransporte != null && itemAtualConferencia == null) {
					DaldanorLogger.logDebugger(TagPdv.SELF, "Item transportado com sucesso");
					itemAtualTransporte = null;
					ligaLeitor();
					acendeAmarelo();
					fechaProcessandoEsteira();
				}
			}
		});
	}

	private void fechaProcessandoEsteira() {
		Tela.get().fechaMensagemProcessando(PROCESSO_ESTEIRA);
	}

	/**
	 * Sale-wide release. Validation and conference stop and waiting-for-weight is cleared. The
	 * stored release then makes evRegistroItemApos and evInicioAplicacao skip the belt for the
	 * rest of the sale.
	 */
	public void liberaEsteiraCupom(Usuario liberador) {
		synchronized (this) {
			resetaErros();
			doFechaPainelFiscal();
			validaEsteira = false;
			desativaConferencia();
			if (pdvDaldanor.contemStatus(PdvStatus.AGUARDANDO_PESO)) {
				pdvDaldanor.removeStatus(PdvStatus.AGUARDANDO_PESO);
			}
			doLiberaEsteira(Operacao.LIBERA_ESTEIRA_CUPOM, liberador, "Liberação da esteira durante o cupom");
		}
	}

	public void liberaEsteira(Usuario liberador) {
		synchronized (this) {
			resetaErros();
			// With a null releaser only the errors are reset and the fiscal panel closed; nothing
			// is recorded.
			if (liberador != null) {
				if (itemAtualTransporte != null) {
					String descricao = "Liberação da esteira para o item " + itemAtualTransporte.getCodigoInformado();
					DaldanorLogger.logDebugger(TagPdv.SELF, descricao);
					doLiberaEsteira(Operacao.LIBERA_ESTEIRA, liberador, descricao);
				} else {
					DaldanorLogger.logDebugger(TagPdv.SELF, "Liberação da esteira sem item esperado");
				}
			}
			doFechaPainelFiscal();
		}

	}

	private void doLiberaEsteira(Operacao operacao, Usuario liberador, String descricao) {
		long referenciaId = 0;
		// The reference is the item id for an item release and the active sale id otherwise; an
		// item release needs itemAtualTransporte set, which liberaEsteira checks first.
		if (operacao == Operacao.LIBERA_ESTEIRA) {
			referenciaId = itemAtualTransporte.getId();
		} else {
			referenciaId = pdvLocal.getVendaAtivaId();
		}
		Liberacao lib = controller.novaLiberacao(operacao,
												 liberador,
												 pdvLocal.getOperadorAtivo(),
												 pdvLocal.getPdv(),
												 descricao,
												 referenciaId);
		// Persisted, then queued for synchronization, then added to the in-memory list of the item
		// or sale.
		Dao.getDaoMov(LiberacaoDao.class).insert(lib);
		controller.adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_LIBERACAO, lib.getId(), lib);
		if (operacao == Operacao.LIBERA_ESTEIRA) {
			itemAtualTransporte.getLiberacoes().add(lib);
		} else {
			pdvLocal.getVendaAtiva().getLiberacoes().add(lib);
		}
		pdvDaldanor.setStatusCliente("#retornar");
	}

	private void ativaConferencia() {
		// Both toggles do nothing while the sale has a self weight release; the boolean only picks
		// the verb in the log.
		if (!existeLibPesoDuranteCupom(true)) {
			validaControlePeso = true;
			DaldanorLogger.logDebugger(TagPdv.SELF, "Conferência de peso ativada");
		}
	}

	private void desativaConferencia() {
		if (!existeLibPesoDuranteCupom(false)) {
			validaControlePeso = false;
			DaldanorLogger.logDebugger(TagPdv.SELF, "Conferência de peso destivada");
		}
	}

	private boolean existeLibPesoDuranteCupom(boolean ativaConferencia) {
		Venda vendaAtiva = pdvLocal.getVendaAtiva();
		// Existe liberação de peso do self durante o cupom
		if (vendaAtiva != null && vendaAtiva.getLiberacao(Operacao.LIBERA_PESO_SELF_CUPOM) != null) {
			DaldanorLogger.logDebugger(TagPdv.SELF, "Não foi possível " + (ativaConferencia ? "ativar" : "desativar") + " a conferência pois existe uma "
										+ "liberação de self durante o cupom");
			return true;
		}
		return false;
	}

	private void efetuaTransporteEsteira() {
		// The reader stays off until the polling job sees the item arrive or the transport is
		// retried.
		desligaLeitor();
		DaldanorLogger.logDebugger(TagPdv.SELF, "Efetuando transporte da mercadoria " + pdvLocal.getVendaAtiva().getUltimoItem().getCodigoInformado()
								+ ", peso registrado: " + pesoAtual);
		Tela.get()
		    .mostraMensagemProcessando(PROCESSO_ESTEIRA,
		                               "Aguarde, efetuando o transporte...");
		daldanorEsteira.transportaMercadoria();
	}

	private void solicitaAjudaEsteira() {
		pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_ERRO_ESTEIRA);
		// Setting aguardandoAjudaCliente stops the polling job until help ends.
		aguardandoAjudaCliente = true;
		acendeVermelho();
		desligaLeitor();
		DaldanorLogger.logDebugger(TagPdv.SELF, "Status da esteira retornado com erro");
	}

	private void resetaErros() {
		DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Resetando erros da esteira'");
		// Called before retries and releases so a stale belt error is not reported again on the
		// next tick.
		daldanorEsteira.resetaErro();
	}

	@Override
	protected void evAlteracaoStatusCliente(String status) {
		super.evAlteracaoStatusCliente(status);
		// Quando o cliente retornar para a tela inicial, a validação da esteira é desativada
		if (status != null && status.equals(TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao())) {
			validaEsteira = false;
		}
	}

}
