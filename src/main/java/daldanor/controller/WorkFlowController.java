/*
 * Builds the ordered list of workflow services for this point-of-sale terminal and then sends
 * events and screen-button actions to those services. The constructor first adds at most one
 * self-service workflow, chosen from the terminal mode. It then adds a service for each active
 * configuration row that passes the store and terminal filters, in stored order, plus a
 * device-specific service loaded by name. notificaEvento walks that list and notifies each service
 * that registered the event, either remotely with a packet or locally with a direct call, and
 * either on the calling thread or through Jobs. Replies from remote services go through
 * processaResposta. Their actions can change the client status, the cookie, the reader state or
 * the stored customer context, or ask the operator for input, and the answer goes back as a new
 * event to the same service.
 */
package daldanor.controller;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoPdv;
import daldanor.entidades.servicos.ConfigServicoSeguranca;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.entidades.servicos.ConfigSuperC;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;
import daldanor.integracao.retag.ConfigServicoRetag;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.AcaoWork;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowCRMService;
import daldanor.pdv.workflow.WorkFlowEvento;
import daldanor.pdv.workflow.WorkFlowGson;
import daldanor.pdv.workflow.WorkFlowHttpService;
import daldanor.pdv.workflow.WorkFlowRetagService;
import daldanor.pdv.workflow.WorkFlowSelfLanchonete;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.pdv.workflow.WorkFlowSelfServiceEsteira;
import daldanor.pdv.workflow.WorkFlowService;
import daldanor.pdv.workflow.WorkFlowServiceLocal;
import daldanor.pdv.workflow.WorkFlowServiceRemoto;
import daldanor.pdv.workflow.WorkFlowSuperCService;
import daldanor.pdv.workflow.erps.WorkFlowBluesoft;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteContexto;
import daldanor.pdv.workflow.vos.PacoteDados;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.pdv.workflow.vos.PacoteSolicitaDados;
import daldanor.pdv.workflow.vos.PacoteVenda;
import daldanor.pdv.workflow.vos.PacoteVendaFinaliz;
import daldanor.pdv.workflow.vos.PacoteVendaItem;
import daldanor.tela.AcaoBotao;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkFlowController extends BaseController {

    /**
     * The order of this list is the order in which events reach the services: the self-service
     * workflow first, then configured services by ordenacao, then the device-specific one.
     */
    private List<WorkFlowService> services;
    /**
     * Each flag is set when a service of that kind is created. temCRM also stops a second CRM
     * service from being built, and removeServicosCrm resets it.
     */
    private boolean temRetag;
    private boolean temCRM;
    private boolean temCamera;

    public WorkFlowController() {
        // The static reference is assigned before the services are built, so it is already set
        // even if building them throws.
        BaseController.workFlowController = this;
        iniciaServicos();
    }

    private void iniciaServicos() {
        // The self-service workflow must be added before the configured services, because
        // criaCustomWorkFlow may replace it in this same list.
        services = new ArrayList<>();
        iniciaServicosSelf();
        iniciaConfiguracoesServicos();
    }

    private void iniciaServicosSelf() {

        // With controlled self-checkout and a scale, the conveyor variant is used when a conveyor
        // exists, else WorkFlowSelfService. Uncontrolled self-checkout or a payment terminal gets
        // the basic one, and a snack-bar terminal gets WorkFlowSelfLanchonete. Any other mode adds
        // nothing.
        WorkFlowSelfServiceBasico w = null;
        if (pdvDaldanor.isSelfComControle() && pdvDaldanor.getBalancaSelf() != null) {
            if (pdvDaldanor.getEsteiraSelf() != null) {
                w = new WorkFlowSelfServiceEsteira();
            } else {
                w = new WorkFlowSelfService();
            }
        } else if (pdvDaldanor.isSelfSemControle() || pdvDaldanor.isTerminalPagamento()) {
            w = new WorkFlowSelfServiceBasico();
        } else if(pdvDaldanor.isLanchonete()) {
            w = new WorkFlowSelfLanchonete();
        }

        if (w != null) {
            services.add(w);
            // The chosen instance is also stored on pdvDaldanor, so it can be reached apart from
            // this list.
            pdvDaldanor.setWorkFlowSelfServiceBasico(w);
        }

    }

    private void iniciaConfiguracoesServicos() {

        Pdv pdv = pdvDaldanor.getPdv();
        int lojaId = pdv.getLoja().getId();

        ConfigServicoDao dao = Dao.getDao(ConfigServicoDao.class);
        // Only active rows are read, sorted by ordenacao, which fixes their order in services.
        List<ConfigServico> listaConfigServico = dao.list("ativo = 1 order by ordenacao");
        for (ConfigServico configServico : listaConfigServico) {
            TipoServico tipo = configServico.getTipoServico();
            // A row is considered only if its type is a workflow type or its config class is the
            // plugin config; rows with a null type are skipped.
            if (tipo != null && (tipo.isWorkFlow() || isWorkFlowPlugin(configServico))) {

                // A store id of zero (after Utils.ubx) means every store; otherwise it must equal
                // this terminal's store.
                boolean adicionar = Utils.ubx(configServico.getLojaId()) == 0 || configServico.getLojaId() == lojaId;

                // A non-empty terminal list overrides the store check: the row is added only if
                // this terminal is listed, whatever its store. For example, a row for store 5 that
                // lists this terminal is added even when the terminal belongs to store 7.
                if (!configServico.getPdvsAtivos().isEmpty()) {
                    adicionar = false;
                    for (ConfigServicoPdv configServicoPdv : configServico.getPdvsAtivos()) {
                        if (configServicoPdv.getPdvId() == pdv.getId()) {
                            // A matching PDV-specific CRM entry drops the CRM service already in
                            // the list and resets temCRM, so this CRM entry can take its place.
                            if (tipo.isCrm()) {
                                removeServicosCrm();
                            }
                            adicionar = true;
                            break;
                        }
                    }
                }

                if (adicionar) {
                    // criaServico returns null when nothing should be added, such as a second CRM,
                    // a failed reflective load or a plugin with nothing to handle.
                    WorkFlowService svc = criaServico(configServico);
                    if (svc != null)
                        services.add(svc);
                }

            }
        }

        // A workflow class for one specific device model is loaded by name and built with its
        // no-argument constructor. It goes at the end of the list, and any failure is only logged.
        if ("GS300".equals(PdvDaldanor.getModeloDispositivo())) {
            try {
                WorkFlowService w = null;
                Class<WorkFlowService> svc = (Class<WorkFlowService>) Class.forName("daldanor.pdv.workflow.WorkFlowGertecGS300");
                Constructor<WorkFlowService> ctor = svc.getConstructor();
                w = ctor.newInstance();
                if (w != null) {
                    services.add(w);
                }
            } catch (Exception e) {
                DaldanorLogger.error(e);
            }
        }


    }

    private void removeServicosCrm() {
        for (WorkFlowService serv : services) {
            if (serv instanceof WorkFlowCRMService) {
                // Only the first CRM service is removed. The break right after the removal stops
                // the loop before the iterator sees the changed list, which would otherwise throw
                // ConcurrentModificationException.
                services.remove(serv);
                temCRM = false;
                break;
            }
        }
    }

    private WorkFlowService criaServico(ConfigServico s) {

        TipoServico tipo = s.getTipoServico();
        // The caller has already checked that the type is non-null; a null here would make the
        // switch throw.
        switch(tipo) {

            case CRM_CRESCE_VENDAS:
            case CRM_MARKA:
            case CRM_MERCA_FACIL:
            case CRM_PROPZ:
            case CRM_SITEF:
            case CRM_INTELLISYS:
            case CRM_ABERTO:
            case CRM_VORTICE:
            case CRM_BNEX:
            case CRM_PET_CAMP:
                // Only the first CRM row creates a service. For example, with two store-wide CRM
                // rows the first is added and the second yields null. If the second lists this
                // terminal, removeServicosCrm drops the first and clears the flag, so the second
                // is created.
                if (!temCRM) {
                    temCRM = true;
                    return new WorkFlowCRMService((ConfigServicoCrm) s.getConfigs());
                } else {
                    return null;
                }

            case RETAG:
                // temRetag is set here, before the service is built.
                temRetag = true;
                return new WorkFlowRetagService((ConfigServicoRetag) s.getConfigs());
            case SEG_TOP_SISTEMAS:
                // temCamera is set before the reflective build, so it stays true even if
                // iniciaTopSistemas returns null.
                temCamera = true;
                return iniciaTopSistemas((ConfigServicoSeguranca) s.getConfigs());
            case SUPER_C:
                return new WorkFlowSuperCService((ConfigSuperC) s.getConfigs());
            case WORKFLOW:
                return criaCustomWorkFlow(s);
            case PLUGIN:
		return iniciaWorkFlowPlugin(s);
            // Any other workflow type is logged and yields no service.
            default:
                DaldanorLogger.error("Serviço de WorkFlow não definido: " + tipo.getDescricao());
                return null;
        }

    }

    private WorkFlowService iniciaWorkFlowPlugin(ConfigServico s) {
	// Plugin rows whose config class is not the recognised one yield no service.
	if (isWorkFlowPlugin(s)) {
	    return iniciaWorkFlowBluesoft(s);
	}
	return null;
    }

    private boolean isWorkFlowPlugin(ConfigServico s) {
	// The check compares the stored config class name as a string, not the config object's type.
	if ("daldanor.integracao.plugin.config.ConfigServicoApiBluesoft".equals(s.getClasseConfig())) {
	    return true;
	}
	return false;
    }

    private WorkFlowService iniciaWorkFlowBluesoft(ConfigServico s) {
	ConfigServicoApiBluesoft cfg = s.getConfigsPlugin(ConfigServicoApiBluesoft.class);
	// When all three tender lists are null or empty there is nothing for the plugin workflow to
	// handle, so no service is created.
	if (StringUtil.nullOrEmpty(cfg.getFinalizadorasVoucherCredito())
		&& StringUtil.nullOrEmpty(cfg.getFinalizadorasConvenio())
		&& StringUtil.nullOrEmpty(cfg.getFinalizadorasControlaLimite())) {
	    return null;
	}
	return new WorkFlowBluesoft(cfg);
    }

    private WorkFlowService iniciaTopSistemas(ConfigServicoSeguranca config) {
        try {
            @SuppressWarnings("unchecked")
            Class<WorkFlowService> clazz = (Class<WorkFlowService>) Class
                    .forName("daldanor.pdv.workflow.WorkFlowTopSistemas");
            // The class is looked up by name and must have a constructor taking a
            // ConfigServicoSeguranca. Every reflective failure is logged and turned into null, so
            // startup goes on.
            Constructor<WorkFlowService> ct = clazz.getDeclaredConstructor(ConfigServicoSeguranca.class);
            return ct.newInstance(config);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            DaldanorLogger.error("Falha ao iniciar daldanor.pdv.workflow.WorkFlowTopSistemas.", e);
            return null;
        }
    }

    public WorkFlowService buscaServico(String alias) {
        // The alias must match exactly, and the first match in list order wins. When nothing
        // matches an EnvironmentException is thrown, and executaAcaoRemota lets it reach its
        // caller.
        for (WorkFlowService s : services) {
            if (s.getAlias().equals(alias)) {
                return s;
            }
        }
        throw new EnvironmentException("Serviço de WorkFlow não encontrado: " + alias);
    }

    /***
     * 
     * @param resp
     * @param servico
     * @return retorna <b>true</b> caso a ação não tenha erro<br> 
     * retorna <b>false</b> caso a ação tenha erro ou se ocorreu falha de comunicação
     */
    private boolean processaResposta(PacoteReposta resp, String servico) {
        // Returns true only for a non-null reply that is not flagged as an error. Actions and
        // error messages are handed to executaNoFluxoPrincipal rather than run inline, because
        // this method is also called from Jobs threads.
        if (resp != null) {
            DaldanorLogger.logDebugger(TagPdv.WORKFLOW, () -> "resposta serviço <" + servico + ">: " + WorkFlowGson.getGson().toJson(resp));
            if (!resp.isComErro()) {
                List<AcaoWork> acoes = resp.getAcoes();
                // A successful reply with a null or empty action list still counts as success.
                if (acoes != null && acoes.size() > 0) {
                    executaNoFluxoPrincipal(() -> processaAcoes(acoes, servico));
                }
                return true;
            } else {
                if (resp.getErro() != null) {
                    executaNoFluxoPrincipal(() -> msgErro(resp.getErro()));
                }
            }
        } else {
            // A null reply is treated as a failure to reach the remote service: the failure is
            // logged, shown to the operator, and false is returned.
            String msg = "Falha na comunicação com o serviço remoto: " + servico;
            DaldanorLogger.warn("WorkFlowController: " + msg);
            executaNoFluxoPrincipal(() -> msgErro(msg));
        }
        return false;
    }

    private void processaAcoes(List<AcaoWork> acoes, String servico) {
        // Actions run in the order received. An action type not listed here is silently ignored.
        for (AcaoWork acao : acoes) {
            switch(acao.getAcao()) {
                case DEFINE_STATUS:
                    acaoDefineStatus(acao.getDados());
                    break;
                case LIMPA_STATUS:
                    PdvDaldanor.get().setStatusCliente((String) null);
                    break;
                case DEFINE_COOKIE:
                    PdvDaldanor.get().setWorkCookie(acao.getDados());
                    break;
                case LIMPA_COOKIE:
                    PdvDaldanor.get().setWorkCookie(null);
                    break;
                case LIGA_LEITOR:
                    DaldanorLeitor leitor = PdvDaldanor.get().getLeitor();
                    if (leitor != null) {
                        leitor.desbloqueiaLeitor();
                    }
                    break;
                case DESLIGA_LEITOR:
                    leitor = PdvDaldanor.get().getLeitor();
                    if (leitor != null) {
                        leitor.bloqueiaLeitor();
                    }
                    break;
                case LE_LEITOR:
                    // Reader-only input and free input share acaoLeDados; the boolean limits the
                    // allowed devices.
                    acaoLeDados(true, acao.getNumAcao(), acao.getDados(), servico);
                    break;
                case DEFINE_CONTEXTO:
                    acaoDefineContexto(acao.getDados());
                    break;
                case LIMPA_CONTEXTO:
                    acaoLimpaContexto();
                    break;
                case EXIBE_MENSAGEM:
                    mensagem(acao.getDados());
                    break;
                case LE_DADOS:
                    acaoLeDados(false, acao.getNumAcao(), acao.getDados(), servico);
                    break;
                case SOLICITA_DADOS:
                    acaoSolicitaDados(acao.getNumAcao(), WorkFlowGson.getGson().fromJson(acao.getDados(), PacoteSolicitaDados.class), servico);
                    break;
            }
        }
    }

    private void acaoDefineStatus(String dados) {
        if (dados != null && !dados.isEmpty()) {
            // The data has the form "status[,tempo[,retorno]]". For example, "Aguarde,30,Livre"
            // gives status Aguarde, tempo 30 and retorno Livre. Plain "Aguarde" gives tempo 0 and
            // retorno null, and null or empty data leaves the status unchanged.
            String[] parts = dados.split("\\,");
            String status = parts[0];
            int statusTempo = 0;
            String statusRetorno = null;
            if (parts.length > 1) {
                statusTempo = Utils.parseInt(parts[1]);
                if (parts.length > 2) {
                    statusRetorno = parts[2];
                }
            }
            PdvDaldanor.get().setStatusCliente(status, statusTempo, statusRetorno);
        }
    }

    private void acaoLeDados(boolean leitor, int numAcao, String timeout, String servico) {
        // The data field of the action holds the wait time, so an empty value keeps the default
        // wait. A non-numeric value makes Integer.valueOf throw NumberFormatException.
        EntradaDado.EntradaParam params = new EntradaDado.EntradaParam(TipoDado.QUALQUER, null);
        if (leitor) {
            // Reader actions accept input only from the LEITOR device; otherwise the default
            // devices apply.
            params.dispositivos = Arrays.asList(DispositivoEntrada.LEITOR);
        }
        if (!StringUtil.nullOrEmpty(timeout)) {
            params.tempoEspera = Integer.valueOf(timeout);
        }
        EntradaDado.Dado dado = leEntrada(params);
        // The answer or the cancellation is sent back only to the requesting service, with its
        // numAcao, so that service can match it to the request.
        if (!dado.isEsc()) {
            notificaEvento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, dado.asString(), numAcao, servico);
        } else {
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_DADOS_SOLICITADO, null, numAcao, servico);
        }
    }

    private void acaoSolicitaDados(int numAcao, PacoteSolicitaDados params, String servico) {
        // Prompt text, data type, allowed devices, default value and wait time all come from the
        // service's JSON packet.
        EntradaDado.Dado dado = solicitaDado(params.getMensagem(), params.getTipoDado(), params.getDispositivosPermitidos(), 
                params.getValorPadrao(), params.getTempoEspera());
        if (!dado.isEsc()) {
            notificaEvento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, dado.asString(), numAcao, servico);
        } else {
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_DADOS_SOLICITADO, null, numAcao, servico);
        }
    }

    private void acaoDefineContexto(String json) {
        // Every context field is overwritten. Missing CPF/CNPJ, RG or birth date are cleared, and
        // the flags fall back to the same defaults used by acaoLimpaContexto.
        if (json != null && !json.isEmpty()) {
            PacoteContexto pct = WorkFlowGson.getGson().fromJson(json, PacoteContexto.class);

            PdvLocal pl = PdvDaldanor.get().getPdvLocal();

            if (!StringUtil.nullOrEmpty(pct.getCpfCnpjCliente())) {
                pl.setCtxCpfCnpjCliente(pct.getCpfCnpjCliente());
            } else {
                pl.setCtxCpfCnpjCliente(null);
            }

            if (!StringUtil.nullOrEmpty(pct.getRgCliente())) {
                String rg = pct.getRgCliente();
                // RG is cut to 15 characters; for example, an 18-character value keeps its first
                // 15.
                rg = rg.length() > 15 ? rg.substring(0, 15) : rg;
                pl.setCtxRgCliente(rg);
            } else {
                pl.setCtxRgCliente(null);
            }

            // The name is copied as given, so a missing name clears it.
            pl.setCtxNomeCliente(pct.getNomeCliente());

            if (!StringUtil.nullOrEmpty(pct.getDataNascimentoCliente())) {
                try {
                    pl.setCtxDataNascimentoCliente(DateUtils.parseDate(pct.getDataNascimentoCliente()));
                } catch (ParseException e) {
                    pl.setCtxDataNascimentoCliente(null);
                }
            } else {
                pl.setCtxDataNascimentoCliente(null);
            }

            // A missing consultaCRM or imprimeCupom means true, and a missing utilizaCpfCnpjNota
            // means 0.
            if (pct.getConsultaCRM() != null) {
                pl.setCtxConsultaCRM(pct.getConsultaCRM());
            } else {
                pl.setCtxConsultaCRM(true);
            }

            if (pct.getImprimeCupom() != null) {
                pl.setCtxImprimeCupom(pct.getImprimeCupom());
            } else {
                pl.setCtxImprimeCupom(true);
            }

            if (pct.getUtilizaCpfCnpjNota() != null) {
                pl.setCtxUtilizaCpfCnpjNota(pct.getUtilizaCpfCnpjNota());
            } else {
                pl.setCtxUtilizaCpfCnpjNota(0);
            }

            // The context is saved through the movement DAO before the screen is refreshed, so the
            // stored and shown values agree.
            PdvLocalDao dao = Dao.getDaoMov(PdvLocalDao.class);
            dao.update(pl);

            tela.atualizaCompsContexto();

        } else {
            // Null or empty JSON is treated as a request to clear the context.
            acaoLimpaContexto();
        }
    }

    private void acaoLimpaContexto() {
        // Resets the customer context to the same defaults used when a context packet leaves
        // fields out, then saves it and refreshes the screen.
        PdvLocal pl = PdvDaldanor.get().getPdvLocal();
        pl.setCtxCpfCnpjCliente(null);
        pl.setCtxRgCliente(null);
        pl.setCtxNomeCliente(null);
        pl.setCtxDataNascimentoCliente(null);
        pl.setCtxConsultaCRM(true);
        pl.setCtxImprimeCupom(true);
        pl.setCtxUtilizaCpfCnpjNota(0);

        PdvLocalDao dao = Dao.getDaoMov(PdvLocalDao.class);
        dao.update(pl);

        tela.atualizaCompsContexto();
    }

    public void executaAcaoRemota(AcaoBotao ab, boolean sync) {
        // The action text must hold exactly one dot. For example, "crm.consulta" finds the service
        // with alias crm and runs action consulta.
        String[] parts = ab.getAcao().split("\\.");
        if (parts.length != 2) {
            throw new EnvironmentException("Ação remota para Serviço de WorkFlow deve estar no formato servico.acao,"
                    + "verifique o leiaute de tela, ação passada: " + ab.getAcao());
        }
        WorkFlowService svc = buscaServico(parts[0]);
        String ac = parts[1];
        // The AcaoBotao is changed in place to the bare action name. After this, the same object
        // no longer has the service.action form.
        ab.setAcao(ac);
        // With sync true the action runs on the caller's thread. Otherwise it runs through Jobs,
        // and the caller does not wait for it.
        if (sync) {
            doExecutaAcaoRemota(svc, ab);
        } else {
            Jobs.run(() -> doExecutaAcaoRemota(svc, ab));
        }
    }

    private void doExecutaAcaoRemota(WorkFlowService svc, AcaoBotao ab) {
        if (svc instanceof WorkFlowServiceRemoto) {
            WorkFlowServiceRemoto svr = (WorkFlowServiceRemoto) svc;
            // A remote action carries the store code, terminal code, bare action name and current
            // workflow cookie, and its reply goes through processaResposta.
            PacoteAcao pct = new PacoteAcao();
            pct.setCodigoLoja(pdvDaldanor.getCodigoLoja());
            pct.setCodigoPdv(pdvDaldanor.getPdv().getCodigo());
            pct.setAcao(ab.getAcao());
            pct.setCookie(PdvDaldanor.get().getPdvLocal().getWorkCookie());
            PacoteReposta resp = svr.executaAcaoRemota(pct);
            processaResposta(resp, svr.getAlias());
        } else {
            // Any service that is not remote is cast to WorkFlowServiceLocal; a service of neither
            // kind would throw ClassCastException here.
            WorkFlowServiceLocal svl = (WorkFlowServiceLocal) svc;
            svl.executaAcaoLocal(ab);
        }
    }

    private boolean notificaEvento(TipoEventoWorkFlow evento, Object valorInformado, Integer numAcao, String servico) {
        DaldanorLogger.logDebugger(TagPdv.WORKFLOW, "notificaEvento...");
        // A null servico notifies every service; otherwise only the service with that alias is
        // notified. Services are visited in list order.
        ev: for (WorkFlowService svc : services) {
            if (servico == null || servico.equals(svc.getAlias())) {
                for (WorkFlowEvento ev : svc.getEventosRegistrados()) {
                    // Only the first registration matching the event is used per service, because
                    // continue ev then moves on to the next service.
                    if (ev.getTipoEventoWorkFlow() == evento) {
                        if (svc instanceof WorkFlowServiceRemoto) {
                            WorkFlowServiceRemoto svr = (WorkFlowServiceRemoto) svc;
                            PacoteNotificacao pct = new PacoteNotificacao();
                            pct.setCodigoLoja(pdvDaldanor.getCodigoLoja());
                            pct.setCodigoPdv(pdvDaldanor.getPdv().getCodigo());
                            pct.setEvento(evento);
                            pct.setCookie(PdvDaldanor.get().getPdvLocal().getWorkCookie());
                            pct.setNumAcao(numAcao);
                            // Replies to a data request carry only the typed value as text. Other
                            // events get whatever resolveDados builds, which may be null.
                            if (evento == TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO) {
                                PacoteDados pd = new PacoteDados();
                                pd.setValorInformado(valorInformado != null ? valorInformado.toString() : null);
                                pct.setDados(pd);
                            } else {
                                pct.setDados(resolveDados(svc, ev, valorInformado));
                            }
                            if (ev.isSincrono()) {
                                PacoteReposta resp = svr.notificaEventoRemoto(pct);
                                // A failed synchronous notification, or a false reply, stops the
                                // walk and returns false, so later services are not notified.
                                if (!processaResposta(resp, svr.getAlias())) {
                                    return false;
                                }
                            } else {
                                // Asynchronous notifications never affect the result. Their
                                // replies are processed on the job thread, and the result of
                                // processaResposta is dropped.
                                Jobs.run(() -> {
                                    PacoteReposta resp = svr.notificaEventoRemoto(pct);
                                    processaResposta(resp, svr.getAlias());
                                });
                            }
                        } else {
                            WorkFlowServiceLocal svl = (WorkFlowServiceLocal) svc;
                            if (ev.isSincrono()) {
                                if (!svl.notificaEventoLocal(evento, valorInformado)) {
                                    return false;
                                }
                            } else {
                                Jobs.run(() -> svl.notificaEventoLocal(evento, valorInformado));
                            }
                        }

                        continue ev;
                    }
                }
            }
        }
        // True means every synchronous notification succeeded, which includes the case where no
        // service registered the event.
        return true;
    }

    private PacoteDados resolveDados(WorkFlowService svc, WorkFlowEvento ev, Object valorInformado) {
        PacoteDados pct = new PacoteDados();
        boolean tem = false;

        // Sale data is added only while a sale is open. venda_completa takes precedence and adds
        // the header, items and tenders; venda adds only the header.
        if (carrinhoController.vendaAtual != null) {
            if (ev.pedeDado("venda_completa")) {
                tem = true;
                adicionaVenda(pct);
                adicionaVendaItens(pct);
                adicionaVendaFinalizadoras(pct);
            }
            else if (ev.pedeDado("venda")) {
                tem = true;
                adicionaVenda(pct);
            }
        }

        switch(ev.getTipoEventoWorkFlow()) {
            case REGISTRO_FINALIZADORA_ANTES:
                if (ev.pedeDado("finalizadora")) {
                    tem = true;
                    // For this event the caller must pass a FinalizadoraValor as the value;
                    // anything else makes the cast fail.
                    FinalizadoraValor fv = (FinalizadoraValor) valorInformado;
                    pct.setFinalizadora(toPacoteVendaFinaliz(fv));
                }
            default:
                break;
        }

        // Returning null when nothing was requested leaves the packet with no data at all, rather
        // than an empty data block.
        return tem ? pct : null;
    }

    private void adicionaVenda(PacoteDados pacoteDados) {
        PacoteVenda vd = new PacoteVenda();
        pacoteDados.setVenda(vd);
        Venda va = carrinhoController.vendaAtual;
        // The header is read from the open sale, whose terminal, store and operator must all be
        // set.
        vd.setCodigoLoja(va.getPdv().getLoja().getCodigo());
        vd.setCodigoPdv(va.getPdv().getCodigo());
        vd.setDataHora(DateUtils.dateTimeCompleteToStr(va.getDataHora()));
        vd.setNumDoc(va.getCoo());
        vd.setNumNF(va.getnNF());
        vd.setCodigoCliente(va.getCpfCnpjCliente());
        vd.setCodigoOperador(va.getOperador().getCodigo());
    }

    private void adicionaVendaItens(PacoteDados pacoteDados) {
        // Relies on adicionaVenda having already set the sale header on the packet; otherwise vd
        // is null.
        PacoteVenda vd = pacoteDados.getVenda();
        Venda va = carrinhoController.vendaAtual;
        List<PacoteVendaItem> itens = new ArrayList<>();
        vd.setItens(itens);
        int pos = 1;
        for (VendaItem vi : va.getItens()) {
            PacoteVendaItem pi = new PacoteVendaItem();
            itens.add(pi);
            // Item positions are numbered from 1 in the sale's item order.
            pi.setPosicao(pos++);
            pi.setCodigo(vi.getCodigoInformado());
            pi.setQuantidade(vi.getQtde());
            pi.setValorUnitario(vi.getValorUnitario());
            pi.setValorTotal(vi.getValorLiquido());
            pi.setValorDescontos(vi.getTotaisDescontos());
            pi.setValorAcrescimos(vi.getTotaisAcrescimos());
        }
    }

    private PacoteVendaFinaliz toPacoteVendaFinaliz(FinalizadoraValor fv) {
        PacoteVendaFinaliz pf = new PacoteVendaFinaliz();
        pf.setCodigo(fv.getFinalizadora().getCodigo());
        pf.setValor(fv.getValorLiquido());
        pf.setValorDescontos(fv.getDesconto());
        pf.setValorJuros(fv.getJuro());
        // The installment count comes from the PARCELAS document, and a missing or empty value
        // means 1. For example, "3" gives 3, while a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        FinalizadoraValorDoc doc = fv.getFinalizadoraDocValor(FinalizadoraDocTipo.PARCELAS);
        if (doc != null && !doc.getValor().isEmpty()) {
            pf.setQtdeParcelas(Integer.valueOf(doc.getValor()));
        } else {
            pf.setQtdeParcelas(1);
        }
        return pf;
    }

    private void adicionaVendaFinalizadoras(PacoteDados pacoteDados) {
        // Like adicionaVendaItens, this needs the sale header to be set already.
        PacoteVenda vd = pacoteDados.getVenda();
        Venda va = carrinhoController.vendaAtual;
        List<PacoteVendaFinaliz> finalizadoras = new ArrayList<>();
        vd.setFinalizadoras(finalizadoras);
        int pos = 1;
        for (FinalizadoraValor fv : va.getFinalizadoras()) {
            PacoteVendaFinaliz pf = toPacoteVendaFinaliz(fv);
            finalizadoras.add(pf);
            // The position is set here because toPacoteVendaFinaliz leaves it unset; the single
            // tender sent by resolveDados has no position.
            pf.setPosicao(pos++);
        }
    }

    private WorkFlowService criaCustomWorkFlow(ConfigServico cfs) {
        ConfigServicoWorkFlow cfg = (ConfigServicoWorkFlow) cfs.getConfigs();
        try {
            // With no Java class configured, the generic HTTP service is built with the store and
            // terminal codes.
            if (StringUtil.nullOrEmpty(cfg.getClasseJava())) {
                return new WorkFlowHttpService(cfg, pdvDaldanor.getCodigoLoja(), pdvDaldanor.getPdv().getCodigo());
            } else {
                @SuppressWarnings("unchecked")
                Class<WorkFlowService> svc = (Class<WorkFlowService>) Class.forName(cfg.getClasseJava());
                // A custom class needs a public constructor that takes a ConfigServico.
                Constructor<WorkFlowService> ctor = svc.getConstructor(ConfigServico.class);
                WorkFlowService w = ctor.newInstance(cfs);
                // A custom self-service workflow replaces the first self-service entry already in
                // the list, which is the one added by iniciaServicosSelf.
                if (w instanceof WorkFlowSelfServiceBasico) {
                    for (int i = 0; i < services.size(); i++) {
                        WorkFlowService s = services.get(i);
                        if (s instanceof WorkFlowSelfServiceBasico) {
                            services.remove(i);
                            break;
                        }
                    }
                }
                return w;
            }
        } catch (Exception e) {
            // Any failure in lookup or construction is logged with the config description and
            // yields null, so the row is skipped.
            DaldanorLogger.error("Falha ao criar WorkFlow: " + cfg.getDescricao(), e);
            return null;
        }
    }

    @Override
    public boolean notificaEvento(TipoEventoWorkFlow evento) {
        // Notifies every service, with no value and no action number.
        return notificaEvento(evento, null, null, null);
    }

    @Override
    public boolean notificaEvento(TipoEventoWorkFlow evento, Object valorInformado) {
        // Notifies every service with the given value. resolveDados may cast that value, for
        // example to FinalizadoraValor.
        return notificaEvento(evento, valorInformado, null, null);
    }

    public boolean isTemRetag() {
        // True once a service of this type has been created, even if the reflective build then
        // failed.
        return temRetag;
    }

    public boolean isTemCRM() {
        // Can go back to false for a moment while a terminal-specific CRM row replaces a
        // store-wide one.
        return temCRM;
    }

    public boolean isTemCamera() {
        // Set even when the camera service could not be built.
        return temCamera;
    }

}
