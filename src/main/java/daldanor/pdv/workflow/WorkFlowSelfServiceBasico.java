/*
 * Runs a self-service checkout by reacting to workflow events and on-screen button actions: each
 * handler switches the customer status panel, blocks or unblocks the scanner and sets the signal
 * light (green idle, yellow operating, red waiting for help). The flags emOperacao,
 * aguardandoAjudaCliente and aguardandoFiscalLibDestinadoMaior, plus the last registered item, are
 * shared between the event handlers and a 300 ms cyclic job started at application start. After an
 * item is registered, that job either shows the adult-goods panel, which waits for
 * operLiberaMercadoriaDestinada, or asks the customer to bag the item while the scanner is paused.
 */
package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.controller.TipoStatusCliente;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.job.Jobs;
import daldanor.service.ConfigService;
import daldanor.service.SetorImpressaoService;
import daldanor.tela.AcaoBotao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;

/**
 * Trabalho padrão para SELF SERVICE
 */
@SuppressWarnings("serial")
public class WorkFlowSelfServiceBasico
        extends WorkFlowServiceLocal {

    protected static final String RETORNAR = "#retornar";
    /**
     * True while the customer waits for a supervisor or the adult-goods panel is up; while set,
     * the cyclic job returns without doing anything.
     */
    protected boolean aguardandoAjudaCliente;
    /**
     * True from the start of an operation, or from a restored open sale, until the return to the
     * initial panel, cash close or a print error; the panel-closing paths use it to choose between
     * resuming scanning with yellow and going idle with green.
     */
    protected boolean emOperacao;
    /**
     * Set when the last item is adult-only, the config requires liberation, the sale has none yet
     * and the adult panel exists; the job then shows that panel instead of the bagging prompt.
     */
    protected boolean aguardandoFiscalLibDestinadoMaior;
    protected PdvLocal pdvLocal;
    // Tempo de ativação do painel convidando a colocar a mercadoria na sacola
    private int tempoAtivoPainel;
    /**
     * Item still awaiting handling by the cyclic job; null means nothing is pending. It is written
     * under this object's monitor by item registration and by the job.
     */
    private VendaItem vendaItemAtual;

    /**
     * The bagging-panel duration is read from the configuration once here, so this instance keeps
     * using that value.
     */
    public WorkFlowSelfServiceBasico() {
        pdvLocal = pdvDaldanor.getPdvLocal();
        tempoAtivoPainel = ConfigService.getInstance().asInt(Configs.SELF_TEMPO_ATIVO_MENSAGEM_MERCADORIA_CLIENTE);
    }

    /**
     * Subscribes to the thirteen events that doNotificaEventoLocal dispatches, each with a null
     * value and true; the list is built anew on every call.
     */
    @Override
    protected List<WorkFlowEvento> controle() {
        List<WorkFlowEvento> ret = new ArrayList<>();
        WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.INICIO_APLICACAO, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_CAIXA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.FECHAMENTO_CAIXA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, null, true);
        ret.add(ev);
        return ret;
    }

    @Override
    public String getAlias() {
        return "self";
    }

    @Override
    protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
        DaldanorLogger.logDebugger(TagPdv.SELF, "Inicio Evento SELF Basico: " + evento);
        boolean ret = true;
        switch (evento) {
            case INICIO_APLICACAO:
                evInicioAplicacao();
                break;
            case ABERTURA_CAIXA_APOS:
                evAberturaCaixaApos();
                break;
            case ABERTURA_VENDA_ANTES:
                evAberturaVendaAntes();
                break;
            case ABERTURA_VENDA_APOS:
                evAberturaVendaApos();
                break;
            case REGISTRO_ITEM_APOS:
                evRegistroItemApos((VendaItem) valorInformado);
                break;
            case CANCELAMENTO_VENDA_ANTES:
            case ENCERRAMENTO_VENDA_ANTES:
                evCancelamentoEncerramentoVendaAntes();
                break;
            case CANCELAMENTO_VENDA_APOS:
            case ENCERRAMENTO_VENDA_APOS_2:
                evCancelamentoEncerramentoVendaApos((Venda) valorInformado);
                break;
            case CANCELAMENTO_ITEM_APOS:
                evCancelamentoItemApos((VendaItem) valorInformado);
                break;
            case CANCELAMENTO_ITEM_ANTES:
                evCancelamentoItemAntes((VendaItem) valorInformado);
                break;
            case FECHAMENTO_CAIXA_APOS:
                evFechamentoCaixaApos();
                break;
            case ALTERACAO_STATUS_CLIENTE:
                evAlteracaoStatusCliente((String) valorInformado);
                break;
        }
        DaldanorLogger.logDebugger(TagPdv.SELF, "Fim Evento SELF Basico: " + evento);
        return ret;
    }

    protected void evInicioAplicacao() {
        // Verifica o status da venda após o reset da aplicação
        Venda venda = pdvLocal.getVendaAtiva();
        // After a restart, an open sale resumes the operation and rechecks its last item so that a
        // pending adult-goods liberation is raised again. Otherwise the scanner is blocked and the
        // initial panel is shown if the register is open; the cyclic job is started in both cases.
        if (venda != null && venda.getSituacao().equivalente(VendaSituacao.ABERTA)) {
            emOperacao = true;
            pdvDaldanor.setVerificaTempoInatividade(true);
            VendaItem vendaItem = venda.getUltimoItem();
            if (vendaItem != null) {
                determinaNecesidadeIntervencaoFiscalMercMaior(vendaItem);
                if (aguardandoFiscalLibDestinadoMaior) {
                    // Only an item still waiting for adult liberation is kept, so the job shows
                    // the adult panel again but does not replay the bagging prompt for an item
                    // registered before the restart.
                    vendaItemAtual = vendaItem;
                }
            }
        } else {
            desligaLeitor();
            if (pdvDaldanor.contemStatus(PdvStatus.CAIXA_ABERTO)) {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
            }
        }
        iniciaServicoStatus();
    }

    protected void evCancelamentoItemApos(VendaItem vendaItem) {
        // Closing the supervisor panel restores the panel, scanner and light that match the
        // current coupon and operation state.
        doFechaPainelFiscal();
    }

    protected void evCancelamentoItemAntes(VendaItem vendaItem) {
        // Drops the pending adult-goods wait only when the cancelled item is the one the job is
        // holding, matched by id.
        if (vendaItemAtual != null) {
            if (vendaItem.getId() == vendaItemAtual.getId()) {
                aguardandoFiscalLibDestinadoMaior = false;
                vendaItemAtual = null;
            }
        }
    }

    protected void evAberturaVendaApos() {
        // Only when the customer has started an operation does a new sale clear a leftover session
        // authorizer and re-enable scanning; the inactivity check is switched on either way.
        if (emOperacao) {
            controller.limpaAutorizadorSessao(); // Libera o autorizador, caso esteja com um de uma venda cancelada.
            ligaLeitor();
            acendeAmarelo();
        }
        pdvDaldanor.setVerificaTempoInatividade(true);
    }

    protected void evCancelamentoEncerramentoVendaAntes() {
        // Resets every per-sale help and adult-goods marker before the sale ends, so nothing
        // pending carries into the next sale.
        doFechaPainelFiscal();
        vendaItemAtual = null;
        aguardandoAjudaCliente = false; // Para não exibir o painel de aguardar fiscal após o registro do primeiro item quando está aguardando mercadoria destinada maior de 18.
        aguardandoFiscalLibDestinadoMaior = false;
    }

    // Caso algum setor dê erro na impressão dos insumos, será exibido um painel para o cliente
    protected void evCancelamentoEncerramentoVendaApos(Venda venda) {
        // When any print sector failed and the waiting-for-supervisor panel exists, that panel is
        // shown with the error text, the operation ends and the method returns early, skipping the
        // initial panel; the scanner stays blocked by doSolicitaAjuda. Without that panel, an
        // error dialog is shown and the normal reset follows.
        if(!Utils.nullOrEmpty(SetorImpressaoService.getInstance().getSetoresComErro())) {
            if(Tela.get().temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL.getDescricao())) {
                doSolicitaAjuda("ERRO AO REALIZAR A IMPRESSÃO DE UM OU MAIS SETORES DE IMPRESSÕES\n\n");
                emOperacao = false;
                return;
            } else {
                controller.msgErro("Ocorreu um erro ao realizar a impressão das informações para o preparo. Por favor, solicite ajuda.");
            }
        }
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        desligaLeitor();
    }

    protected void evAberturaCaixaApos() {
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        desligaLeitor();
    }

    protected void evAberturaVendaAntes() {
        // Scanning stays blocked while the sale opens; evAberturaVendaApos unblocks it only if an
        // operation is running.
        desligaLeitor();
        pdvDaldanor.setVerificaTempoInatividade(true);
    }

    protected void evRegistroItemApos(VendaItem vendaItem) {
        // Clears the panel first, then records the item under the monitor shared with the cyclic
        // job, so the job sees the item and the adult flag set together.
        pdvDaldanor.clearStatusCliente();

        synchronized (this) {
            vendaItemAtual = vendaItem;

            // Impede a busca da imagem no registro de item e não tiver imagem no nível X.
            Tela.get().resetaNivelCategoriaMercadoria();

            determinaNecesidadeIntervencaoFiscalMercMaior(vendaItem);
        }
    }

    /**
     * Liberation is needed only when the config asks for it, the product is adult-only and the
     * active sale has no liberation for this operation yet. With the adult panel available, the
     * method only raises the flag for the job to act on. Without it, a liberation is requested at
     * once and, if granted, added to the sale and persisted; a null result leaves the sale
     * unchanged.
     */
    protected void determinaNecesidadeIntervencaoFiscalMercMaior(VendaItem vendaItem) {
        synchronized (this) {
            Operacao operacao = Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR;
            boolean solicitaLiberacao = controller.getConfigService().asBoolean(Configs.SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR);
            boolean isMaior18 = vendaItem.getMercadoria().isDestinadoConsumidorMaior();
            if (solicitaLiberacao && isMaior18) {
                Liberacao liberacao = pdvLocal.getVendaAtiva().getLiberacao(operacao);
                if (liberacao == null) {
                    // Se tem o painel, deve esperar pelo fiscal. Senão, solicita a liberação de maneira convencional.
                    boolean temPainel = temPainel(TipoStatusCliente.SYS_PAINEL_MERCADORIA_DESTINADA_MAIOR_18_ANOS);
                    if (temPainel) {
                        aguardandoFiscalLibDestinadoMaior = true;
                    } else {
                        Liberacao lib = controller.solicitaLiberacao(operacao);
                        if (lib != null) {
                            pdvLocal.getVendaAtiva().getLiberacoes().add(lib);
                            controller.persisteLiberacoes(pdvLocal.getVendaAtiva());
                        }
                    }
                }
            }
        }
    }

    protected void evFechamentoCaixaApos() {
        // Cash close ends everything: supervisor panel closed, scanner blocked, operation off and
        // customer status cleared with a null description.
        doFechaPainelFiscal();
        desligaLeitor();
        emOperacao = false;
        pdvDaldanor.setStatusCliente((String) null);
    }

    protected void evAlteracaoStatusCliente(String status) {
        DaldanorLogger.logDebugger(TagPdv.SELF, "Início processa status cliente: " + status);
        // A non-null status is acted on only when it is the initial panel, which returns the
        // station to idle. A null status while the register is open picks the next panel: the
        // first-item prompt if an operation is running and the cart was not cancelled for
        // inactivity, otherwise the initial panel.
        if (status != null) {
            if (status.equals(TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao())) {
                desligaLeitor();
                acendeVerde();
                emOperacao = false;
                pdvDaldanor.setVerificaTempoInatividade(false);
                controller.limpaAutorizadorSessao(); // Garante que não fique nenhum autorizador atrapalhando a Sessão após uma venda.
            }
        } else {
            if (pdvDaldanor.statusAtual() == PdvStatus.CAIXA_ABERTO) {
                if(emOperacao && !(BaseController.getCarrinhoController().isCancelamentoPorInatividade())) {
                    pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
                } else {
                    pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
                }
            }
        }
        DaldanorLogger.logDebugger(TagPdv.SELF, "Fim processa status cliente: " + status);
    }

    @Override
    protected void doAcaoLocal(AcaoBotao ab) {
        final String acao = ab.getAcao();
        DaldanorLogger.logDebugger(TagPdv.SELF, "Início ação local: " + acao);
        // Action strings must match the button actions exactly; any other action only produces the
        // log lines.
        switch (acao) {
            case "inicia_operacao":
                doIniciaOperacao();
                break;
            case "solicita_ajuda_fiscal":
                doSolicitaAjuda();
                break;
            case "encerra_ajuda_fiscal":
                doEncerraAjuda();
                break;
            case "abre_painel_fiscal":
                doAbrePainelFiscal();
                break;
            case "fecha_painel_fiscal":
                doFechaPainelFiscal();
                break;
            case "altera_quantidade":
                doRegistraItemComQuantidade();
                break;
        }
        DaldanorLogger.logDebugger(TagPdv.SELF, "Fim ação local: " + acao);
    }

    /**
     * Starts an operation: yellow light, then the first-item panel (with 30 and the initial panel
     * as further arguments), scanner on, quantity field reset to 1 and inactivity check on.
     */
    protected void doIniciaOperacao() {
        acendeAmarelo();
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA.getDescricao(), 30, TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao());
        ligaLeitor();
        emOperacao = true;
        Tela.get().setQtde(ComponenteSistema.QUANTIDADE, 1.0);
        pdvDaldanor.setVerificaTempoInatividade(true);
    }

    protected void doSolicitaAjuda(String mensagem) {
        aguardandoAjudaCliente = true;
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL);
        // mensagem is placed before the fixed wait text, so callers end it with line breaks; an
        // empty mensagem leaves only the fixed text.
        Tela.get().setTexto(ComponenteSistema.SELF_AJUDA_FISCAL, mensagem + "POR FAVOR, AGUARDE QUE UM FISCAL LOGO VIRÁ AJUDAR.");
        desligaLeitor();
        acendeVermelho();
    }

    protected void doSolicitaAjuda() {
        doSolicitaAjuda("");
    }

    protected void doEncerraAjuda() {
        // With an open coupon the panel is just cleared; otherwise emOperacao picks the panel. The
        // scanner and light then follow emOperacao regardless of the coupon.
        if (pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO)) {
            pdvDaldanor.clearStatusCliente();
        } else if (emOperacao) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
        } else {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        }

        if (emOperacao) {
            ligaLeitor();
            acendeAmarelo();
        } else {
            desligaLeitor();
            acendeVerde();
        }
        aguardandoAjudaCliente = false;
    }

    protected void doAbrePainelFiscal() {
        // A granted authorizer shows the supervisor panel, unblocks the scanner and becomes the
        // session authorizer; a refusal (null) changes none of these.
        Usuario autorizador = controller.solicitaAutorizador(Operacao.FUNCAO);
        if (autorizador != null) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_FISCAL);
            ligaLeitor();
            BaseController.autorizadorSessao = autorizador;
        }

        // Só reseta após definir a autorização.
        if (BaseController.autorizadorSessao != null) {
            aguardandoAjudaCliente = true; // PODE INICIAR OPERAÇÃO COM O PAINEL FISCAL. ENTÃO SÓ ALTERA AO REGISTRAR A PRIMEIRA MERCADORIA OU CANCELAR TODOS OS ITENS
        }
    }

    protected void doFechaPainelFiscal() {
        // The session authorizer is cleared first on every call. With an open coupon or a closed
        // register the panel is only cleared; otherwise emOperacao picks the first-item or initial
        // panel, and it also drives the scanner and light.
        controller.limpaAutorizadorSessao();
        if (pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO) || pdvDaldanor.contemStatus(PdvStatus.CAIXA_FECHADO)) {
            pdvDaldanor.clearStatusCliente();
        } else {
            if (emOperacao) {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
            } else {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
            }
        }

        if (emOperacao) {
            ligaLeitor();
            acendeAmarelo();
        } else {
            desligaLeitor();
            acendeVerde();
        }
        aguardandoAjudaCliente = false;
    }


    protected void doRegistraItemComQuantidade() {
        Double qtde = controller.solicitaNumero("Informe a quantidade", 1d);
        // A quantity that is null, zero or negative cancels the flow. Otherwise the code is
        // registered from the keyboard only when Utils.ubx of it is above zero, and an empty ENTRA
        // keyboard input is sent whether or not an item was registered.
        if ((qtde != null) && qtde > 0) {
            Long cdg = controller.solicitaLong("Passe o código no leitor ou digite");
            if (Utils.ubx(cdg) > 0) {
                BaseController.getCarrinhoController().operRegistraItem(String.valueOf(cdg), qtde, DispositivoEntrada.TECLADO);
            }
            pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
        }
    }

    protected void iniciaServicoStatus() {
        // Every 300 ms the job handles at most one pending item. The bagging branch clears
        // vendaItemAtual when it finishes. The adult branch keeps the item but sets
        // aguardandoAjudaCliente, so later ticks return early until the supervisor releases it.
        Jobs.registerCyclicMillis(300, () -> {
            synchronized (this) {
                if (aguardandoAjudaCliente || vendaItemAtual == null) {
                    return;
                }
                if (aguardandoFiscalLibDestinadoMaior) {
                    mostraPainelMercadoriaDestinadaMaior();
                } else {
                    // Pede ao cliente para colocar a mercadoria na sacola, com o leitor desligado pelo tempo configurado.
                    if (tempoAtivoPainel > 0) {
                        // The panel is found by exact description; without it, a processing
                        // message asks the customer to bag the item instead.
                        boolean temPainel = Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA.getDescricao());
                        if (temPainel) {
                            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA);
                        } else {
                            Tela.get().mostraMensagemProcessando("Coloque a mercadoria na sacola...");
                        }
                        desligaLeitor();
                        // Sleeps while holding the monitor, so registration and release wait too;
                        // for example, a value of 3 blocks the scanner for 3000 ms.
                        Utils.sleep(tempoAtivoPainel * 1000);
                        ligaLeitor();
                        if (temPainel) {
                            pdvDaldanor.clearStatusCliente();
                        } else {
                            Tela.get().fechaMensagemProcessando();
                        }
                    }
                    vendaItemAtual = null;
                }
            }
        });
    }

    protected void mostraPainelMercadoriaDestinadaMaior() {
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_DESTINADA_MAIOR_18_ANOS);
        // Setting the help flag stops the job from showing this panel again on every tick until
        // operLiberaMercadoriaDestinada clears it.
        aguardandoAjudaCliente = true;
        desligaLeitor();
        acendeVermelho();
    }

    public void operLiberaMercadoriaDestinada() {
        // Clears both flags under the monitor shared with the job. vendaItemAtual is kept, so the
        // next tick runs the bagging branch for the same item.
        synchronized (this) {
            aguardandoFiscalLibDestinadoMaior = false;
            aguardandoAjudaCliente = false;
            pdvDaldanor.clearStatusCliente();
        }
    }

    protected void ligaLeitor() {
        // Acts only when a scanner exists and is currently blocked, so repeated calls neither
        // toggle it again nor log.
        DaldanorLeitor leitor = pdvDaldanor.getLeitor();
        if (leitor != null) {
            if (leitor.isBloqueado()) {
                leitor.desbloqueiaLeitor();
                DaldanorLogger.logDebugger(TagPdv.SELF, "Leitor ligado");
            }
        }
    }

    protected void desligaLeitor() {
        // Mirror of ligaLeitor: blocks only a present scanner that is not already blocked.
        DaldanorLeitor leitor = pdvDaldanor.getLeitor();
        if (leitor != null) {
            if (!leitor.isBloqueado()) {
                leitor.bloqueiaLeitor();
                DaldanorLogger.logDebugger(TagPdv.SELF, "Leitor desligado");
            }
        }
    }

    protected void acendeVerde() {
        // The light helpers do nothing when no signal post is configured.
        if (pdvDaldanor.getPosteSinalizacao() != null) {
            pdvDaldanor.getPosteSinalizacao().acendeVerde();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Luz verde ligada");
        }
    }

    protected void acendeAmarelo() {
        if (pdvDaldanor.getPosteSinalizacao() != null) {
            pdvDaldanor.getPosteSinalizacao().acendeAmarelo();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Luz amarela ligada");
        }
    }

    protected void acendeVermelho() {
        if (pdvDaldanor.getPosteSinalizacao() != null) {
            pdvDaldanor.getPosteSinalizacao().acendeVermelho();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Luz vermelha ligada");
        }
    }

    protected void apagaTodos() {
        if (pdvDaldanor.getPosteSinalizacao() != null) {
            pdvDaldanor.getPosteSinalizacao().apagaTodos();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Apaga todas luzes");
        }
    }

    protected boolean temPainel(TipoStatusCliente statusCliente) {
        // Matches the description exactly and case-sensitively, unlike the case-insensitive scan
        // in the lanchonete workflow.
        return Tela.get().getStatusPaineisCriados().contains(statusCliente.getDescricao());
    }
}
