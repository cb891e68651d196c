package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.controller.TipoStatusCliente;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.job.Jobs;

/**
 * Self checkout com balança de conferência: cada item registrado que vai à balança precisa somar o
 * seu peso ao peso já conferido (PdvLocal.ultimoPesoSelf, descontada a tara) antes do próximo
 * registro. A balança entrega cada leitura (kg) em recebePeso; a conferência roda num job de 300 ms.
 */
public class WorkFlowSelfService extends WorkFlowSelfServiceBasico {

	/** Variação (kg) abaixo da qual a leitura é tida como igual: ruído da balança. */
	private static final double TOLERANCIA_PESO = 0.010;
	/** Leituras seguidas sem variação para tomar o peso como estável. */
	private static final int LEITURAS_ESTAVEIS = 3;
	/** Tempo (ms) esperando o peso de um item antes de chamar o fiscal. */
	private static final long TEMPO_MAXIMO_AGUARDA_PESO = 60000;

	/** Item cujo peso é esperado; nulo quando nada aguarda conferência. */
	protected VendaItem itemAtualConferencia;
	/** PdvStatus.AGUARDANDO_PESO ligado por este fluxo: o registro de itens fica bloqueado. */
	protected boolean aguardandoPeso;
	/** Com false as leituras só acompanham a balança, sem conferir nada. */
	protected boolean validaControlePeso = true;
	/** Início (ms) da espera pelo peso do item atual; 0 sem espera. */
	protected long inicioTempoAjuda;
	/** Última leitura menos a tara. */
	protected double pesoAtual;

	private volatile double pesoLido;
	private volatile boolean leituraRecebida;
	private boolean balancaAtiva;
	/** A próxima leitura estável passa a ser o peso conferido (início de venda, reinício). */
	private boolean redefineReferencia = true;
	private double pesoAnterior;
	private int qtdeLeiturasEstaveis;
	private boolean servicoStatusIniciado;

	/**
	 * Leitura da balança de conferência, em kg, chamada pelo dispositivo a cada peso lido.
	 */
	public void recebePeso(double peso) {
		pesoLido = peso;
		leituraRecebida = true;
	}

	/**
	 * Retoma uma venda aberta depois do reinício com a balança ligada. Não chama o
	 * evInicioAplicacao básico, que inicia o job de status: quem estende esta classe pode iniciá-lo
	 * por conta própria (a esteira o faz); senão ele é iniciado logo após este evento.
	 */
	@Override
	protected void evInicioAplicacao() {
		synchronized (this) {
			Venda venda = pdvLocal.getVendaAtiva();
			if (venda != null && venda.getSituacao().equivalente(VendaSituacao.ABERTA)) {
				emOperacao = true;
				pdvDaldanor.setVerificaTempoInatividade(true);
				VendaItem vendaItem = venda.getUltimoItem();
				if (vendaItem != null) {
					determinaNecesidadeIntervencaoFiscalMercMaior(vendaItem);
				}
				// O peso conferido antes do reinício vale: o que mudou na balança é conferido.
				redefineReferencia = false;
				balancaAtiva = true;
				ligaLeitor();
				acendeAmarelo();
			} else {
				desligaLeitor();
				if (pdvDaldanor.contemStatus(PdvStatus.CAIXA_ABERTO)) {
					pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
				}
			}
			// Roda depois que o evento (e o de uma subclasse, que segura o mesmo lock) terminar.
			Jobs.run(() -> {
				synchronized (this) {
					if (!servicoStatusIniciado) {
						iniciaServicoStatus();
					}
				}
			});
		}
	}

	/**
	 * Só o job da balança: a mensagem de colocar a mercadoria na sacola do fluxo básico é trocada
	 * pela conferência de peso.
	 */
	@Override
	protected void iniciaServicoStatus() {
		if (servicoStatusIniciado) {
			return;
		}
		servicoStatusIniciado = true;
		Jobs.registerCyclicMillis(300, this::verificaPeso);
	}

	@Override
	protected void doIniciaOperacao() {
		super.doIniciaOperacao();
		ativaBalanca();
	}

	@Override
	protected void evAberturaVendaApos() {
		synchronized (this) {
			super.evAberturaVendaApos();
			if (!aguardandoPeso) {
				ativaBalanca();
			}
		}
	}

	@Override
	protected void evRegistroItemApos(VendaItem vendaItem) {
		synchronized (this) {
			super.evRegistroItemApos(vendaItem);
			if (!isControlaOuNaoControlaColocaBalanca(vendaItem.getMercadoria())) {
				processaItemNaoControlaNaoColocaBalanca();
				return;
			}
			// Uma liberação de peso para o cupom mantém a conferência como está.
			Venda venda = pdvLocal.getVendaAtiva();
			if (venda == null || venda.getLiberacao(Operacao.LIBERA_PESO_SELF_CUPOM) == null) {
				validaControlePeso = true;
			}
			if (!validaControlePeso) {
				return;
			}
			itemAtualConferencia = vendaItem;
			inicioTempoAjuda = System.currentTimeMillis();
			adicionaAguardandoPeso();
			pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA);
			desligaLeitor();
			atualizaDetalhesSelf();
		}
	}

	/**
	 * O item não vai à balança (a liberação já foi pedida no registro): nada a conferir.
	 */
	protected void processaItemNaoControlaNaoColocaBalanca() {
		synchronized (this) {
			itemAtualConferencia = null;
			inicioTempoAjuda = 0;
			removeAguardandoPeso();
			if (temPainel(TipoStatusCliente.SYS_PAINEL_NAO_COLOCA_MERCADORIA)) {
				pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_NAO_COLOCA_MERCADORIA.getDescricao(), 5, RETORNAR);
			}
		}
	}

	@Override
	protected void evCancelamentoItemApos(VendaItem vendaItem) {
		synchronized (this) {
			// O item aguardado não precisa mais ir à balança; um já pesado deve sair dela.
			if (itemAtualConferencia != null && itemAtualConferencia.getId() == vendaItem.getId()) {
				itemAtualConferencia = null;
				inicioTempoAjuda = 0;
				removeAguardandoPeso();
			} else if (isControlaOuNaoControlaColocaBalanca(vendaItem.getMercadoria()) && pesoEsperado(vendaItem) > 0) {
				definePesoReferencia(pdvLocal.getUltimoPesoSelf() - pesoEsperado(vendaItem));
			}
			super.evCancelamentoItemApos(vendaItem);
		}
	}

	@Override
	protected void evCancelamentoEncerramentoVendaApos(Venda venda) {
		super.evCancelamentoEncerramentoVendaApos(venda);
		synchronized (this) {
			itemAtualConferencia = null;
			inicioTempoAjuda = 0;
			removeAguardandoPeso();
		}
	}

	@Override
	protected void evFechamentoCaixaApos() {
		super.evFechamentoCaixaApos();
		synchronized (this) {
			balancaAtiva = false;
			itemAtualConferencia = null;
			inicioTempoAjuda = 0;
			removeAguardandoPeso();
		}
	}

	@Override
	protected void evAlteracaoStatusCliente(String status) {
		// Um painel temporário que expira durante a espera volta ao pedido de peso.
		if (status == null && aguardandoPeso && !aguardandoAjudaCliente) {
			pdvDaldanor.setStatusCliente(itemAtualConferencia != null || pesoAtual - pdvLocal.getUltimoPesoSelf() <= 0
					? TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA
					: TipoStatusCliente.SYS_PAINEL_RETIRE_MERCADORIA);
			return;
		}
		super.evAlteracaoStatusCliente(status);
	}

	private void verificaPeso() {
		synchronized (this) {
			if (aguardandoFiscalLibDestinadoMaior && !aguardandoAjudaCliente) {
				mostraPainelMercadoriaDestinadaMaior();
			}
			if (!balancaAtiva || !leituraRecebida) {
				return;
			}
			pesoAtual = pesoLido - pdvLocal.getTaraPesoSelf();
			if (Math.abs(pesoAtual - pesoAnterior) > TOLERANCIA_PESO) {
				qtdeLeiturasEstaveis = 0;
			} else if (qtdeLeiturasEstaveis < LEITURAS_ESTAVEIS) {
				qtdeLeiturasEstaveis++;
			}
			pesoAnterior = pesoAtual;
			boolean estavel = qtdeLeiturasEstaveis >= LEITURAS_ESTAVEIS;

			// Sem conferência (ou sem venda) o peso conferido acompanha a balança.
			if (redefineReferencia || !validaControlePeso || pdvLocal.getVendaAtiva() == null) {
				if (estavel) {
					redefineReferencia = false;
					definePesoReferencia(pesoAtual);
				}
				return;
			}
			if (aguardandoAjudaCliente || aguardandoFiscalLibDestinadoMaior || !estavel) {
				return;
			}

			double acrescimo = pesoAtual - pdvLocal.getUltimoPesoSelf();
			if (itemAtualConferencia != null) {
				if (pesoConfere(itemAtualConferencia, acrescimo)) {
					DaldanorLogger.logDebugger(TagPdv.SELF_PESO, "Peso conferido: " + itemAtualConferencia.getCodigoInformado() + " " + acrescimo);
					aceitaPeso();
				} else if (System.currentTimeMillis() - inicioTempoAjuda > TEMPO_MAXIMO_AGUARDA_PESO) {
					solicitaAjudaPeso();
				} else {
					mostraPainel(acrescimo > TOLERANCIA_PESO ? TipoStatusCliente.SYS_PAINEL_PESO_NAO_CONFERE_COM_ITEM
							: TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA);
				}
			} else if (Math.abs(acrescimo) > TOLERANCIA_PESO) {
				// Mercadoria posta ou tirada sem registro.
				if (!aguardandoPeso) {
					DaldanorLogger.logDebugger(TagPdv.SELF_PESO, "Peso alterado sem registro: " + acrescimo);
					adicionaAguardandoPeso();
					inicioTempoAjuda = System.currentTimeMillis();
					pdvDaldanor.setStatusCliente(acrescimo > 0 ? TipoStatusCliente.SYS_PAINEL_RETIRE_MERCADORIA
							: TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA);
					desligaLeitor();
					acendeVermelho();
				} else if (System.currentTimeMillis() - inicioTempoAjuda > TEMPO_MAXIMO_AGUARDA_PESO) {
					solicitaAjudaPeso();
				}
			} else if (aguardandoPeso) {
				// A balança voltou ao peso conferido.
				inicioTempoAjuda = 0;
				removeAguardandoPeso();
				pdvDaldanor.clearStatusCliente();
				ligaLeitor();
				acendeAmarelo();
			}
		}
	}

	/**
	 * Sem peso cadastrado, ou sem controle, qualquer acréscimo serve; itens de balança pesam a
	 * quantidade vendida. A margem da mercadoria é percentual.
	 */
	private boolean pesoConfere(VendaItem item, double acrescimo) {
		Mercadoria m = item.getMercadoria();
		double esperado = pesoEsperado(item);
		if (m.getControlePesoSelf() == TipoControlePesoSelf.NAO_CONTROLA || esperado <= 0) {
			return acrescimo > TOLERANCIA_PESO;
		}
		double margem = Math.max(esperado * m.getMargemPeso() / 100, TOLERANCIA_PESO);
		return Math.abs(acrescimo - esperado) <= margem;
	}

	private double pesoEsperado(VendaItem item) {
		Mercadoria m = item.getMercadoria();
		return m.isBalanca() ? item.getQtde() : m.getPeso() * item.getQtde();
	}

	private void mostraPainel(TipoStatusCliente painel) {
		if (!painel.getDescricao().equals(pdvDaldanor.getStatusCliente())) {
			pdvDaldanor.setStatusCliente(painel);
		}
	}

	private void aceitaPeso() {
		definePesoReferencia(pesoAtual);
		itemAtualConferencia = null;
		inicioTempoAjuda = 0;
		removeAguardandoPeso();
		pdvDaldanor.clearStatusCliente();
		ligaLeitor();
		acendeAmarelo();
		definePesoConferido();
		atualizaDetalhesSelf();
	}

	/**
	 * Chamado quando o peso do item atual foi aceito (conferido ou liberado).
	 */
	protected void definePesoConferido() {
	}

	private void solicitaAjudaPeso() {
		aguardandoAjudaCliente = true;
		pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL_PESO);
		desligaLeitor();
		acendeVermelho();
		DaldanorLogger.logDebugger(TagPdv.SELF_PESO, "Aguardando fiscal para liberar o peso");
	}

	private void definePesoReferencia(double peso) {
		if (Math.abs(pdvLocal.getUltimoPesoSelf() - peso) > TOLERANCIA_PESO / 2) {
			pdvLocal.setUltimoPesoSelf(peso);
			Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
		}
	}

	/**
	 * Liberação do fiscal: o que está na balança passa a ser o peso conferido e o item aguardado é
	 * dado como pesado, com a liberação gravada nele.
	 */
	public void liberaPeso(Usuario liberador) {
		synchronized (this) {
			if (itemAtualConferencia != null) {
				Liberacao lib = controller.novaLiberacao(Operacao.LIBERA_PESO_SELF, liberador, pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(),
						"Liberação do peso do item " + itemAtualConferencia.getCodigoInformado(), itemAtualConferencia.getId());
				Dao.getDaoMov(LiberacaoDao.class).insert(lib);
				controller.adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_LIBERACAO, lib.getId(), lib);
				itemAtualConferencia.getLiberacoes().add(lib);
			}
			if (leituraRecebida) {
				definePesoReferencia(pesoAtual);
			} else {
				redefineReferencia = true;
			}
			limpaVariaveisLocais();
			doFechaPainelFiscal();
			definePesoConferido();
			atualizaDetalhesSelf();
		}
	}

	/**
	 * Desliga a conferência até o fim da venda (o carrinho grava a liberação LIBERA_PESO_SELF_CUPOM
	 * quando o fiscal a autoriza; sem ela o próximo item volta a ser conferido).
	 */
	public void liberaPesoDuranteCupom() {
		synchronized (this) {
			validaControlePeso = false;
			limpaVariaveisLocais();
			doFechaPainelFiscal();
			DaldanorLogger.logDebugger(TagPdv.SELF_PESO, "Conferência de peso liberada durante o cupom");
		}
	}

	/**
	 * A leitura atual vira a tara e o peso conferido volta a zero (o carrinho grava a liberação).
	 */
	public void executaOperTara(Usuario liberador) {
		synchronized (this) {
			pdvLocal.setTaraPesoSelf(leituraRecebida ? pesoLido : 0);
			pdvLocal.setUltimoPesoSelf(0);
			Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
			pesoAtual = 0;
			pesoAnterior = 0;
			DaldanorLogger.logDebugger(TagPdv.SELF_PESO, "Tara da balança: " + pdvLocal.getTaraPesoSelf());
			atualizaDetalhesSelf();
		}
	}

	/**
	 * Encerra a espera e a ajuda pendentes.
	 */
	protected void limpaVariaveisLocais() {
		doEncerraAjuda();
		itemAtualConferencia = null;
		inicioTempoAjuda = 0;
		removeAguardandoPeso();
	}

	/**
	 * Liga a leitura da balança, que parte do peso que estiver nela. Fora de venda o peso conferido
	 * acompanha a balança.
	 */
	protected void ativaBalanca() {
		if (!balancaAtiva) {
			balancaAtiva = true;
			redefineReferencia = true;
			qtdeLeiturasEstaveis = 0;
		}
	}

	protected boolean isControlaOuNaoControlaColocaBalanca(Mercadoria mercadoria) {
		return mercadoria.getControlePesoSelf() != TipoControlePesoSelf.NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO;
	}

	private void adicionaAguardandoPeso() {
		aguardandoPeso = true;
		pdvDaldanor.adicionaStatus(PdvStatus.AGUARDANDO_PESO);
	}

	protected void removeAguardandoPeso() {
		aguardandoPeso = false;
		if (pdvDaldanor.contemStatus(PdvStatus.AGUARDANDO_PESO)) {
			pdvDaldanor.removeStatus(PdvStatus.AGUARDANDO_PESO);
		}
	}

	protected void atualizaDetalhesSelf() {
		DaldanorLogger.logDebugger(TagPdv.SELF_PESO, () -> "Peso atual: " + pesoAtual + ", conferido: " + pdvLocal.getUltimoPesoSelf()
				+ ", tara: " + pdvLocal.getTaraPesoSelf() + ", item aguardado: "
				+ (itemAtualConferencia != null ? itemAtualConferencia.getCodigoInformado() : "-") + ", conferência: " + validaControlePeso);
	}
}
