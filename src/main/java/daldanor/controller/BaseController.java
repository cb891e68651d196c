package daldanor.controller;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.UsuarioDao;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.Configs;
import daldanor.entidades.ContraVale;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraTipoDesconto;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Operacao;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvFinalizadora;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.voltesempre.VolteSempreService;
import daldanor.integracao.voltesempre.entitdade.MercadoriaDescontoResponse;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoResponse;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Licenca;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.pdv.OperacoesPermitidas;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;
import daldanor.pdv.biometria.DaldanorBiometriaRetornoControlIDImpl;
import daldanor.pdv.impressao.DaldanorStatusImpressora;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.ContraValeService;
import daldanor.service.PlanoCrediarioService;
import daldanor.service.VendaService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.DlgBase;
import daldanor.tela.DlgConfirmacao;
import daldanor.tela.DlgCupomVerde;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.Tela;
import daldanor.tela.TipoMensagem;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the controllers: the dialogue with the operator (display, dialogs and the input queue),
 * releases and authorizers, the workflow events and the registration of payments. The
 * controllers are created once and shared: the cart, the workflow and the PDV operations.
 */
public abstract class BaseController {

	public static WorkFlowController workFlowController;

	/** Authorizer of the self-checkout help session; accepted for releases while set. */
	public static Usuario autorizadorSessao;

	protected static CarrinhoController carrinhoController;

	protected static PdvController operacoesController;

	private static CrmConsultaClienteResposta crmCliente;

	/** Payment that a CRM redemption asked for, registered once the sale is totalized. */
	private static Tuple2<Integer, Double> dadosFinalizadoraCrm;

	protected PdvDaldanor pdvDaldanor;
	protected Tela tela;
	protected ConfigService configService;
	protected OperacoesPermitidas opPermitidas;
	protected FinalizadoraDao finalizadoraDao;
	protected FinalizadoraValorDao finalizadoraValorDao;
	protected LiberacaoDao liberacaoDao;
	protected TabelaPrecoDao tabelaPrecoDao;
	protected UsuarioDao usuarioDao;

	/** Last packet read from the input queue. */
	protected EntradaDado.Dado ultimoPacoteEntrada;

	/** Set by solicitaFormaAcresDesc: 1 for a value, 2 for a percentage. */
	protected int tipoAcresDesc = 1;

	protected Dispositivo balanca;
	protected boolean balancaAutomatica;
	protected boolean aplicaPromocaoNaTotalizacao;
	protected boolean imprimeApenasViaCliente;
	protected boolean temServicoVolteSempre;

	protected String codigoMercadoriaSugerida;
	/** 1 suggests at the sale opening, 2 at the totalization. */
	protected int momentoSugereMercadoria;
	protected boolean obrigatorioMercadoriaSugerida;
	protected String perguntaMercadoriaSugerida;
	protected int qtdeFixaMercadoriaSugerida;

	protected BaseController() {
		pdvDaldanor = PdvDaldanor.get();
		tela = Tela.get();
		configService = ConfigService.getInstance();
		opPermitidas = pdvDaldanor.getOperacoesPermitidas();
		finalizadoraDao = Dao.getDao(FinalizadoraDao.class);
		finalizadoraValorDao = Dao.getDaoMov(FinalizadoraValorDao.class);
		liberacaoDao = Dao.getDaoMov(LiberacaoDao.class);
		tabelaPrecoDao = Dao.getDao(TabelaPrecoDao.class);
		usuarioDao = Dao.getDao(UsuarioDao.class);
		balanca = pdvDaldanor.getBalanca();
		balancaAutomatica = balanca != null && "1".equals(config("BAL_AUTOMATICA"));
		aplicaPromocaoNaTotalizacao = configService.asBoolean(Configs.GER_PAK_APLICA_TOTALIZACAO);
		imprimeApenasViaCliente = configService.asBoolean(Configs.GER_APENAS_VIA_CLIENTE);
		ConfigServico volteSempre = configService.buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.VOLTE_SEMPRE);
		temServicoVolteSempre = volteSempre != null && volteSempre.isAtivo();
		codigoMercadoriaSugerida = config("GER_MERCADORIA_SUGERIDA");
		momentoSugereMercadoria = Utils.parseInt(config("GER_MOMENTO_MERCADORIA_SUGERIDA"));
		obrigatorioMercadoriaSugerida = "1".equals(config("GER_MERCADORIA_SUGERIDA_OBRIGATORIA"));
		perguntaMercadoriaSugerida = config("GER_PERGUNTA_MERCADORIA_SUGERIDA");
		qtdeFixaMercadoriaSugerida = Utils.parseInt(config("GER_QTDE_MERCADORIA_SUGERIDA"));
	}

	/** Settings kept only as rows of configPdv, with no constant in Configs. */
	private String config(String chave) {
		String v = configService.getConfigs() == null ? null : configService.getConfigs().get(chave);
		return v == null ? null : v.trim();
	}

	/** The cart controller, created (with the PDV operations controller) on first use. */
	public static CarrinhoController getCarrinhoController() {
		if (carrinhoController == null) {
			carrinhoController = new CarrinhoController();
			operacoesController = new PdvController();
			carrinhoController.initialize();
		}
		// created before the screen (printing at start-up), they take it once it exists
		if (carrinhoController.tela == null && Tela.get() != null) {
			carrinhoController.tela = Tela.get();
			operacoesController.tela = Tela.get();
		}
		return carrinhoController;
	}

	public static PdvController getPdvController() {
		getCarrinhoController();
		return operacoesController;
	}

	public ConfigService getConfigService() {
		return configService;
	}

	public CrmConsultaClienteResposta getcliente() {
		return crmCliente;
	}

	public void setCrmCliente(CrmConsultaClienteResposta cliente) {
		crmCliente = cliente;
	}

	public void setDadosFinalizadoraCrm(int codigoFinalizadora, double valor) {
		dadosFinalizadoraCrm = new Tuple2<>(codigoFinalizadora, valor);
	}

	// ---------------------------------------------------------------- status and events

	public boolean contemStatus(PdvStatus status) {
		return pdvDaldanor.contemStatus(status);
	}

	/** True when the status is the current (last) one. */
	public boolean verificaStatus(PdvStatus status) {
		return pdvDaldanor.statusAtual() == status;
	}

	public void removeStatus(PdvStatus status) {
		pdvDaldanor.removeStatus(status);
	}

	public void setStatusCliente(TipoStatusCliente status) {
		pdvDaldanor.setStatusCliente(status);
	}

	public Usuario operadorAtivo() {
		return pdvDaldanor.getPdvLocal().getOperadorAtivo();
	}

	/** False when a synchronous workflow service refused the event. */
	public boolean notificaEvento(TipoEventoWorkFlow evento) {
		return workFlowController == null || workFlowController.notificaEvento(evento);
	}

	public boolean notificaEvento(TipoEventoWorkFlow evento, Object valorInformado) {
		return workFlowController == null || workFlowController.notificaEvento(evento, valorInformado);
	}

	/** Runs the action on the thread that reads the input queue, after what is already queued. */
	public void executaNoFluxoPrincipal(Runnable acao) {
		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.dispositivo = DispositivoEntrada.TEF;
		dado.operacao = Operacao.EXECUTA_ACAO;
		dado.valor = acao;
		pdvDaldanor.getEntradaDado().insereDado(dado);
	}

	/** An abort goes on to the main loop; any other error is shown to the operator. */
	public void trataErro(Exception e) {
		if (e instanceof AbortException) {
			throw (AbortException) e;
		}
		if (!(e instanceof UserException)) {
			DaldanorLogger.error(e);
		}
		msgErro(StringUtil.nvl(e.getMessage(), e.toString()));
	}

	// ---------------------------------------------------------------- display and input

	public EntradaDado.Dado leEntrada(EntradaDado.EntradaParam param) {
		EntradaDado.Dado dado = pdvDaldanor.getEntradaDado().lePacote(param);
		ultimoPacoteEntrada = dado;
		return dado;
	}

	public EntradaDado.Dado leEntrada(TipoDado tipoDado) {
		return leEntrada(new EntradaDado.EntradaParam(tipoDado, null));
	}

	public EntradaDado.Dado leEntrada() {
		return leEntrada(TipoDado.QUALQUER);
	}

	public EntradaDado.Dado leEntrada(String mensagem) {
		display(mensagem);
		return leEntrada(TipoDado.NUMERO);
	}

	public void display(String mensagem) {
		display(mensagem, true);
	}

	/** With limpaDados false what was typed stays after the new message. */
	public void display(String mensagem, boolean limpaDados) {
		if (limpaDados) {
			BaseIO.getInstance().exibe(mensagem, TipoDado.QUALQUER, null);
		} else {
			BaseIO.getInstance().setMensagem(mensagem);
		}
	}

	public void displayMsgComp(String linha1, String linha2) {
		BaseIO.getInstance().exibe(linha1, linha2);
	}

	public void limpaDados() {
		BaseIO.getInstance().limpaDados();
	}

	/** Dialogs for every prompt on self-checkout, touch and mobile PDVs, or when configured. */
	protected boolean exibeDialogos() {
		Pdv pdv = pdvDaldanor.getPdv();
		return configService.asBoolean(Configs.GER_EXIBE_SEMPRE_DIALOGOS) || pdvDaldanor.isSelfCheckout() || pdvDaldanor.isPdvTouch()
				|| pdv != null && pdv.isMobile();
	}

	private void mostraMensagem(TipoMensagem tipo, String titulo, String mensagem, boolean aguarda) {
		display(mensagem);
		if (tela == null) {
			DaldanorLogger.info(titulo + ": " + mensagem);
			return;
		}
		DlgBase anterior = tela.getDialogoAberto();
		DlgBase dlg = tela.mostraMensagem(tipo, titulo, mensagem);
		// an error holds the input (only Esc is taken) until it is acknowledged
		EntradaDado entrada = pdvDaldanor.getEntradaDado();
		boolean erro = aguarda && tipo == TipoMensagem.ERRO;
		entrada.setEmErro(erro);
		try {
			while (aguarda) {
				EntradaDado.Dado dado = leEntrada();
				if (dado.isEsc() || dado.isEntra() && !erro) {
					break;
				}
			}
		} finally {
			entrada.setEmErro(false);
			if (aguarda) {
				fecha(dlg);
				if (anterior != null) {
					tela.registraDialogo(anterior);
				}
			}
		}
	}

	/** Closes this dialog (not whatever is registered as open) and gives the display back. */
	private void fecha(DlgBase dlg) {
		if (tela != null && dlg != null) {
			tela.registraDialogo(dlg);
			tela.fechaDialogo();
			// the dialog's own handling of the key just read (it writes its selection into the input
			// buffer) must end before the next read starts a new buffer
			if (!EventQueue.isDispatchThread()) {
				try {
					EventQueue.invokeAndWait(() -> {});
				} catch (InterruptedException | InvocationTargetException e) {
					DaldanorLogger.error(e);
				}
			}
		}
	}

	public void msgErro(String mensagem) {
		msgErro("Erro", mensagem);
	}

	public void msgErro(String titulo, String mensagem) {
		DaldanorLogger.info(titulo + ": " + mensagem);
		mostraMensagem(TipoMensagem.ERRO, titulo, mensagem, true);
	}

	/** With aguarda false the message stays on screen and the flow goes on. */
	public void msgErro(String mensagem, boolean aguarda) {
		mostraMensagem(TipoMensagem.ERRO, "Erro", mensagem, aguarda);
	}

	public void mensagem(String mensagem) {
		mensagem("Mensagem", mensagem);
	}

	public void mensagem(String titulo, String mensagem) {
		mostraMensagem(TipoMensagem.INFORMACAO, titulo, mensagem, true);
	}

	public void mensagemDialogo(String mensagem) {
		mensagem("Mensagem", mensagem);
	}

	public void mensagemDialogo(String titulo, String mensagem) {
		mensagem(titulo, mensagem);
	}

	public void alertaDialogo(String mensagem) {
		mostraMensagem(TipoMensagem.ALERTA, "Atenção", mensagem, true);
	}

	/** Yes (1) or no (2); Esc is no. */
	public boolean confirma(String mensagem) {
		return confirma(mensagem, "Sim", "Não") == 1;
	}

	/** Number (from 1) of the option chosen, 0 for Esc. */
	public int confirma(String mensagem, String... opcoes) {
		return confirma(DlgConfirmacao.class, mensagem, opcoes);
	}

	private int confirma(Class<? extends DlgConfirmacao> dialogo, String mensagem, String... opcoes) {
		StringBuilder txt = new StringBuilder(mensagem.replace('\n', ' '));
		for (int i = 0; i < opcoes.length; i++) {
			txt.append(' ').append(i + 1).append('-').append(opcoes[i].trim());
		}
		display(txt.toString());
		DlgBase dlg = tela == null ? null : tela.abreDialogo(dialogo, d -> d.mostrar("Confirmação", mensagem, opcoes));
		try {
			while (true) {
				Tecla tecla = pdvDaldanor.getEntradaDado().aguardaTecla();
				if (tecla == Tecla.ESC) {
					return 0;
				}
				if (tecla != null && Tecla.isNumero(tecla)) {
					int opcao = tecla.toChar() - '0';
					if (opcao >= 1 && opcao <= opcoes.length) {
						return opcao;
					}
				}
			}
		} finally {
			fecha(dlg);
		}
	}

	public void aguardaEntra() {
		while (true) {
			EntradaDado.Dado dado = leEntrada();
			if (dado.isEntra() || dado.isEsc()) {
				return;
			}
		}
	}

	public void aguardaEsc() {
		while (!leEntrada().isEsc()) {
			// only Esc goes on
		}
	}

	/** Esc, or tempo seconds without input (tempo above 0). */
	public void aguardaEsc(int tempo) {
		EntradaDado.EntradaParam param = new EntradaDado.EntradaParam(TipoDado.QUALQUER, null);
		param.tempoEspera = tempo;
		while (!leEntrada(param).isEsc()) {
			// only Esc or the timeout go on
		}
	}

	/** The end of the sale (change included) on the display, for tempo seconds or until Esc. */
	public void aguardaEscMsg(int tempo) {
		Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();
		double troco = venda == null ? 0 : venda.getValorTroco();
		displayMsgComp(troco > 0 ? "TROCO R$ " + Utl.formataMoeda(troco) : "VENDA FINALIZADA", "Pressione ESC");
		if (tempo > 0) {
			aguardaEsc(tempo);
		}
	}

	/** Weight from the scale, or typed; 0 when Esc. */
	public double aguardaPeso() {
		pdvDaldanor.adicionaStatus(PdvStatus.AGUARDANDO_PESO);
		try {
			while (true) {
				BaseIO.getInstance().exibe("Coloque a mercadoria na balança", TipoDado.NUMERO, null);
				EntradaDado.Dado dado = leEntrada(TipoDado.NUMERO);
				if (dado.isEsc()) {
					return 0;
				}
				if ((dado.isEntra() || dado.operacao == Operacao.BALANCA) && TiposUtl.isNumeric(dado.asString())) {
					double peso = dado.asDouble();
					if (peso > 0) {
						return peso;
					}
				}
				msgErro("Peso inválido");
			}
		} finally {
			pdvDaldanor.removeStatus(PdvStatus.AGUARDANDO_PESO);
		}
	}

	public EntradaDado.Dado solicitaDado(String mensagem, TipoDado tipoDado, String valorPadrao) {
		return solicitaDado(mensagem, tipoDado, null, valorPadrao, 0);
	}

	public EntradaDado.Dado solicitaDado(String mensagem, TipoDado tipoDado, List<DispositivoEntrada> dispositivos) {
		return solicitaDado(mensagem, tipoDado, dispositivos, null, 0);
	}

	/**
	 * Asks for one datum until Enter with a valid value or Esc. Enter with nothing typed gives
	 * valorPadrao; tempoEspera above 0 ends with Esc after that many seconds.
	 */
	public EntradaDado.Dado solicitaDado(String mensagem, TipoDado tipoDado, List<DispositivoEntrada> dispositivos, String valorPadrao,
			int tempoEspera) {
		TipoDado tipo = tipoDado == null ? TipoDado.QUALQUER : tipoDado;
		List<DispositivoEntrada> disps = dispositivos == null ? null : new ArrayList<>(dispositivos);
		if (disps != null) {
			disps.removeIf(d -> d == null);
		}
		boolean dialogo = tela != null && exibeDialogos();
		BaseIO io = BaseIO.getInstance();
		String padrao = valorPadrao;
		while (true) {
			io.exibe(mensagem, tipo, padrao);
			DlgBase dlg = dialogo ? tela.abreDialogo(DlgEntradaDado.class, d -> d.mostrar(mensagem, tipo)) : null;
			EntradaDado.Dado dado;
			try {
				EntradaDado.EntradaParam param = new EntradaDado.EntradaParam(tipo, disps);
				param.tempoEspera = tempoEspera;
				do {
					dado = leEntrada(param);
				} while (!dado.isEsc() && !dado.isEntra());
			} finally {
				fecha(dlg);
			}
			if (dado.isEsc()) {
				return dado;
			}
			if (dado.valor instanceof String && dado.asString().isEmpty() && padrao != null) {
				dado.valor = padrao;
			}
			if (!(dado.valor instanceof String) || io.isDadoValido(tipo, dado.asString())) {
				return dado;
			}
			alertaDialogo("Dado inválido: " + tipo.getDescricao());
			padrao = null;
		}
	}

	/** Money typed in cents; null on Esc. */
	public Double solicitaMoeda(String mensagem) {
		return solicitaMoeda(mensagem, null);
	}

	public Double solicitaMoeda(String mensagem, Double sugestao) {
		String padrao = sugestao == null ? null : String.valueOf(Math.round(sugestao * 100));
		EntradaDado.Dado dado = solicitaDado(mensagem, TipoDado.MOEDA, padrao);
		return dado.isEsc() || dado.asString().isEmpty() ? null : dado.asMoney();
	}

	public Integer solicitaInteiro(String mensagem) {
		EntradaDado.Dado dado = solicitaDado(mensagem, TipoDado.INTEIRO, (String) null);
		return dado.isEsc() || dado.asString().isEmpty() ? null : dado.asInt();
	}

	public Integer solicitaInteiro(String mensagem, int sugestao) {
		EntradaDado.Dado dado = solicitaDado(mensagem, TipoDado.INTEIRO, sugestao > 0 ? String.valueOf(sugestao) : null);
		return dado.isEsc() || dado.asString().isEmpty() ? null : dado.asInt();
	}

	public Long solicitaLong(String mensagem) {
		EntradaDado.Dado dado = solicitaDado(mensagem, TipoDado.INTEIRO, (String) null);
		return dado.isEsc() || dado.asString().isEmpty() ? null : dado.asLong();
	}

	public Double solicitaNumero(String mensagem, Double sugestao) {
		String padrao = sugestao == null ? null : (sugestao == Math.rint(sugestao) ? String.valueOf(sugestao.longValue()) : String.valueOf(sugestao));
		EntradaDado.Dado dado = solicitaDado(mensagem, TipoDado.NUMERO, padrao);
		return dado.isEsc() || dado.asString().isEmpty() ? null : dado.asDouble();
	}

	public String solicitaTexto(String mensagem, TipoDado tipoDado, String valorPadrao) {
		EntradaDado.Dado dado = solicitaDado(mensagem, tipoDado, valorPadrao);
		return dado.isEsc() ? null : dado.asString();
	}

	/** A list of codes and texts; the packet holds the code chosen (or typed). */
	public EntradaDado.Dado solicitaOpcaoDado(String titulo, List<Tuple2<Integer, String>> opcoes) {
		return solicitaLista(titulo, opcoes, false);
	}

	/** Codes chosen separated by comma. */
	public EntradaDado.Dado solicitaMultiOpcaoDado(String titulo, List<Tuple2<Integer, String>> opcoes) {
		return solicitaLista(titulo, opcoes, true);
	}

	private EntradaDado.Dado solicitaLista(String titulo, List<Tuple2<Integer, String>> opcoes, boolean multiSelecao) {
		display(titulo);
		DlgBase dlg = tela == null ? null : tela.abreDialogoSelecao(multiSelecao, d -> d.mostrar(titulo, opcoes, null, null, null));
		try {
			while (true) {
				// digits pick a row by its code; * ticks and unticks the row of a several-choice list
				EntradaDado.Dado dado = leEntrada(TipoDado.INTEIRO);
				// Enter: the dialog, on the screen's thread, puts in the buffer the selected code (the
				// codes of the ticked rows in a several-choice list, whatever was typed)
				if (dlg != null && dado.isEntra() && (multiSelecao || dado.asString().isEmpty())) {
					try {
						EventQueue.invokeAndWait(() -> {});
					} catch (InterruptedException | InvocationTargetException e) {
						DaldanorLogger.error(e);
					}
					Object selecionado = pdvDaldanor.getEntradaDado().getBufferEntrada();
					if (selecionado instanceof String) {
						dado.valor = selecionado;
					}
				}
				if (dado.isEntra() || dado.isEsc()) {
					return dado;
				}
			}
		} finally {
			fecha(dlg);
		}
	}

	/** Code of the option chosen; null on Esc. */
	public Integer solicitaOpcao(String titulo, List<Tuple2<Integer, String>> opcoes) {
		while (true) {
			EntradaDado.Dado dado = solicitaOpcaoDado(titulo, opcoes);
			if (dado.isEsc() || dado.asString().isEmpty()) {
				return null;
			}
			if (TiposUtl.isNumeric(dado.asString())) {
				return dado.asInt();
			}
		}
	}

	/** Position in the list of the option chosen; null on Esc. */
	public Integer solicitaOpcaoIndex(String titulo, List<Tuple2<Integer, String>> opcoes) {
		while (true) {
			Integer codigo = solicitaOpcao(titulo, opcoes);
			if (codigo == null) {
				return null;
			}
			for (int i = 0; i < opcoes.size(); i++) {
				if (codigo.equals(opcoes.get(i).a)) {
					return i;
				}
			}
			msgErro("Opção inválida: " + codigo);
		}
	}

	public Integer solicitaOpcaoLista(String titulo, List<String> opcoes) {
		List<Tuple2<Integer, String>> lista = new ArrayList<>(opcoes.size());
		for (int i = 0; i < opcoes.size(); i++) {
			lista.add(new Tuple2<>(i + 1, opcoes.get(i)));
		}
		Integer codigo = solicitaOpcao(titulo, lista);
		return codigo == null ? null : codigo - 1;
	}

	public EntradaDado.Dado solicitaMultiDado(String titulo, String mensagem) {
		return solicitaMultiDado(titulo, mensagem, TipoDado.NUMERO);
	}

	/**
	 * Several values, one per Enter, until Enter with nothing typed; the packet holds them
	 * separated by comma. Esc before the first value gives Esc.
	 */
	public EntradaDado.Dado solicitaMultiDado(String titulo, String mensagem, TipoDado tipoDado) {
		List<String> valores = new ArrayList<>();
		while (true) {
			EntradaDado.Dado dado = solicitaDado(titulo + " - " + mensagem + (valores.isEmpty() ? "" : " (" + valores.size() + ")"), tipoDado,
					(String) null);
			if (dado.isEsc() && valores.isEmpty()) {
				return dado;
			}
			if (dado.isEsc() || dado.asString().isEmpty()) {
				dado.operacao = Operacao.ENTRA;
				dado.valor = String.join(",", valores);
				return dado;
			}
			valores.add(dado.asString());
		}
	}

	/** Document of the customer: null on Esc, empty when none was typed. */
	public String solicitaCliente(String mensagem, TipoDado tipoDado) {
		EntradaDado.Dado dado = solicitaDado(mensagem, tipoDado, (String) null);
		return dado.isEsc() ? null : dado.asString().replaceAll("\\D", "");
	}

	/**
	 * Same as solicitaCliente through the customer panel, which is shown while the document is
	 * typed; sugestao is taken with Enter.
	 */
	public String solicitaClientePainel(TipoStatusCliente painel, String mensagem, String sugestao) {
		pdvDaldanor.setStatusCliente(painel);
		try {
			EntradaDado.Dado dado = solicitaDado(mensagem, TipoDado.CPF_CNPJ, sugestao);
			return dado.isEsc() ? null : dado.asString().replaceAll("\\D", "");
		} finally {
			pdvDaldanor.clearStatusCliente();
		}
	}

	/** Enter on the panel confirms, Esc refuses. */
	public boolean solicitaConfirmacaoPainel(TipoStatusCliente painel) {
		pdvDaldanor.setStatusCliente(painel);
		try {
			while (true) {
				EntradaDado.Dado dado = leEntrada();
				if (dado.isEntra() || dado.isEsc()) {
					return dado.isEntra();
				}
			}
		} finally {
			pdvDaldanor.clearStatusCliente();
		}
	}

	public String solicitaSenhaCliente() {
		EntradaDado.Dado dado = solicitaDado("Senha do cliente:", TipoDado.SENHA, (String) null);
		return dado.isEsc() ? null : dado.asString();
	}

	/** CPF/CNPJ for the state invoice: null on Esc, empty when none. */
	public String solicitaNotaEstado(String pergunta) {
		return solicitaCliente(pergunta + " CPF/CNPJ:", TipoDado.CPF_CNPJ);
	}

	/** Card, document or dependent code of a store customer; empty on Esc. */
	public String solicitaClienteB() {
		EntradaDado.Dado dado = solicitaDado("Cartão ou CPF/CNPJ do cliente:", TipoDado.TEXTO, (String) null);
		return dado.isEsc() ? "" : dado.asString().trim();
	}

	/** 1 chooses the CPF, 2 sends to the CPF already known, 3 (or Esc) does not send. */
	public int solicitaCupomVerde() {
		int ret = confirma(DlgCupomVerde.class, "Deseja receber o Cupom Verde?", "Informar CPF", "Enviar", "Não enviar");
		return ret == 0 ? 3 : ret;
	}

	public Tuple2<String, Boolean> informaCpfDesejado(String cpfCnpjNota, String cpfCnpjCliente, TipoServico servico) {
		return informaCpfDesejado(new LinkedHashSet<>(Arrays.asList(cpfCnpjNota, cpfCnpjCliente)), servico);
	}

	/**
	 * The CPF to send to the service, chosen among the documents known or typed; b is true when
	 * the operator gave up.
	 */
	public Tuple2<String, Boolean> informaCpfDesejado(Set<String> cpfs, TipoServico servico) {
		List<String> opcoes = new ArrayList<>();
		for (String cpf : cpfs) {
			if (!StringUtil.nullOrEmpty(cpf)) {
				opcoes.add(cpf);
			}
		}
		String titulo = "CPF " + servico.getDescricao();
		if (!opcoes.isEmpty()) {
			List<String> lista = new ArrayList<>(opcoes);
			lista.add("Informar outro CPF");
			Integer idx = solicitaOpcaoLista(titulo, lista);
			if (idx == null || idx < 0) {
				return new Tuple2<>(null, true);
			}
			if (idx < opcoes.size()) {
				return new Tuple2<>(opcoes.get(idx), false);
			}
		}
		String cpf = solicitaCliente(titulo + ":", TipoDado.CPF);
		return new Tuple2<>(StringUtil.nullOrEmpty(cpf) ? null : cpf, cpf == null);
	}

	public TabelaPreco solicitaTabelaPreco() {
		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		for (TabelaPreco t : tabelaPrecoDao.list("1 = 1 order by codigo")) {
			opcoes.add(new Tuple2<>(t.getCodigo(), t.getCodigo() + " - " + t.getDescricao()));
		}
		Integer codigo = solicitaOpcao("Tabela de preço", opcoes);
		if (codigo == null) {
			return null;
		}
		TabelaPreco tabela = tabelaPrecoDao.findKey(codigo);
		if (tabela == null) {
			msgErro("Tabela de preço não encontrada: " + codigo);
		}
		return tabela;
	}

	/** A user allowed to sell; null on Esc. */
	public Usuario solicitaVendedor() {
		List<Usuario> vendedores = usuarioDao.listaVendedores();
		while (true) {
			Integer codigo = solicitaInteiro("Código do vendedor:");
			if (codigo == null) {
				return null;
			}
			for (Usuario u : vendedores) {
				if (u.getCodigo() == codigo && u.isAtivo()) {
					return u;
				}
			}
			msgErro("Vendedor não encontrado: " + codigo);
		}
	}

	/** Active user by code, with the password when pedeSenha; null on Esc. */
	public Usuario solicitaUsuario(UsuarioTipo tipo, boolean pedeSenha) {
		while (true) {
			Integer codigo = solicitaInteiro(tipo.getDescricao() + ":");
			if (codigo == null) {
				return null;
			}
			Usuario usuario = usuarioDao.findKey(codigo);
			if (usuario == null || !usuario.isAtivo()) {
				msgErro(tipo.getDescricao() + " não encontrado: " + codigo);
				continue;
			}
			if (!pedeSenha || solicitaSenha(tipo, usuario) != null) {
				return usuario;
			}
		}
	}

	/**
	 * The password typed when it is the user's, or the user's password when the finger read by
	 * the PDV's reader matches the one registered; null on Esc or a wrong one. The reader captures
	 * again after each timeout until the prompt is answered, and then no Esc of its is left in the input.
	 */
	public String solicitaSenha(UsuarioTipo tipo, Usuario usuario) {
		DaldanorBiometria leitor = pdvDaldanor.getBiometria();
		boolean digital = leitor != null && usuario != null && usuario.getBiometria() != null && usuario.getBiometria().length > 0;
		AtomicBoolean aguardando = new AtomicBoolean(digital);
		if (digital) {
			leitor.setEscTempoExcedido(false);
			Thread captura = new Thread(() -> {
				DaldanorBiometriaRetorno lido;
				do {
					lido = leitor.iniciaLeitor();
				} while (lido == null && aguardando.get() && !StringUtil.nullOrEmpty(leitor.getMsgRetorno()));
				if (lido != null && aguardando.get()) {
					pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.BIOMETRIA, Operacao.ENTRA, lido);
				}
			}, "biometria");
			captura.setDaemon(true);
			captura.start();
		}
		EntradaDado.Dado dado;
		try {
			dado = solicitaDado("Senha " + tipo.getDescricao().toLowerCase() + (digital ? " ou digital:" : ":"), TipoDado.SENHA, (String) null);
		} finally {
			if (digital) {
				aguardando.set(false);
				leitor.cancelaCaptura();
			}
		}
		if (dado.isEsc() || usuario == null) {
			return null;
		}
		String senha = StringUtil.nvl(usuario.getSenha(), "");
		if (dado.valor instanceof DaldanorBiometriaRetorno) {
			DaldanorBiometriaRetornoControlIDImpl cadastrada = new DaldanorBiometriaRetornoControlIDImpl();
			cadastrada.setImageAndTemplate(new String(usuario.getBiometria(), StandardCharsets.UTF_8));
			if (leitor.validaLeitura((DaldanorBiometriaRetorno) dado.valor, cadastrada)) {
				return senha;
			}
			msgErro("Digital não confere");
			return null;
		}
		if (!dado.asString().equals(senha)) {
			msgErro("Senha inválida");
			return null;
		}
		return senha;
	}

	/**
	 * Asks for an authorizer whose groups allow the operation (any user, when the operation
	 * needs none); the session authorizer is taken without asking.
	 */
	public Usuario solicitaAutorizador(Operacao operacao) {
		if (autorizadorSessao != null && permitida(operacao, autorizadorSessao)) {
			return autorizadorSessao;
		}
		while (true) {
			Usuario autorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
			if (autorizador == null) {
				return null;
			}
			if (permitida(operacao, autorizador)) {
				return autorizador;
			}
			msgErro("Autorizador sem permissão para: " + operacao.getDescricao());
		}
	}

	private boolean permitida(Operacao operacao, Usuario usuario) {
		return !operacao.isNecessitaAutorizador() || opPermitidas.operacaoPermitidaUsuario(operacao, usuario);
	}

	public void limpaAutorizadorSessao() {
		autorizadorSessao = null;
	}

	/** Release of the operation: by the operator when his groups allow it, else by an authorizer. */
	public Liberacao solicitaLiberacao(Operacao operacao) {
		Usuario operador = operadorAtivo();
		Usuario liberador = operador != null && permitida(operacao, operador) ? operador : solicitaAutorizador(operacao);
		if (liberador == null) {
			return null;
		}
		return novaLiberacao(operacao, liberador, operador, pdvDaldanor.getPdv(), null, 0);
	}

	public Liberacao novaLiberacao(Operacao operacao, Usuario liberador, Usuario operador, Pdv pdv, String complemento, long referenciaId) {
		Liberacao lib = new Liberacao();
		lib.setTipo(operacao);
		lib.setLiberador(liberador);
		lib.setOperador(operador);
		lib.setPdv(pdv);
		lib.setDataHora(new Date());
		lib.setComplemento(complemento);
		lib.setReferenciaId(referenciaId);
		return lib;
	}

	/** The operation is permitted in the status, for the authorizer (or the operator). */
	public void opPermitida(Operacao operacao, Usuario autorizador) {
		if (!opPermitidas.operacaoPermitida(operacao, autorizador != null ? autorizador : operadorAtivo())) {
			throw new UserException("Operação não permitida: " + operacao.getDescricao());
		}
	}

	public void opValida(Operacao operacao) {
		if (!opPermitidas.operacaoValida(operacao)) {
			throw new UserException("Operação inválida para " + pdvDaldanor.statusAtual().getDescricao() + ": " + operacao.getDescricao());
		}
	}

	public boolean temLiberacoes(Operacao operacao, Collection<Liberacao> liberacoes) {
		for (Liberacao lib : liberacoes) {
			if (lib.getTipo() == operacao) {
				return true;
			}
		}
		return false;
	}

	/** A release of the operation in the list, or an operator allowed to do it. */
	public boolean temLiberacaoOperador(Operacao operacao, Collection<Liberacao> liberacoes) {
		Usuario operador = operadorAtivo();
		return temLiberacoes(operacao, liberacoes) || operador != null && opPermitidas.operacaoPermitidaUsuario(operacao, operador);
	}

	public void persisteLiberacoes(Venda venda) {
		if (!venda.getLiberacoes().isEmpty()) {
			liberacaoDao.persiteLiberacoes(venda.getLiberacoes(), venda.getId(), venda.getPdv().getId());
		}
	}

	public void persisteLiberacoes(List<Liberacao> liberacoes, long referenciaId, int pdvId) {
		liberacaoDao.persiteLiberacoes(liberacoes, referenciaId, pdvId);
	}

	/** A release outside a sale: stored and queued to the server. */
	public void persisteEnviaLiberacao(Liberacao lib) {
		liberacaoDao.persiteLiberacoes(Arrays.asList(lib), lib.getReferenciaId(), pdvDaldanor.getPdv().getId());
		adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_LIBERACAO, lib.getId(), lib);
	}

	/** Queues the object (as JSON) to be sent to the server, and sends the queue. */
	public void adicionarFilaSincronizacao(LogSincronizacaoTipo tipo, Long idReferencia, Object conteudo) {
		LogSincronizacao log = new LogSincronizacao();
		log.setPdv(pdvDaldanor.getPdv());
		log.setIdReferencia(idReferencia == null ? 0 : idReferencia);
		log.setTipo(tipo);
		log.setConteudo(DaldanorGson.getGson().toJson(conteudo).getBytes());
		log.setDataHora(new Date());
		Dao.getDaoMov(LogSincronizacaoDao.class).insert(log);
		DaldanorSincronizacao.getInstance().enviarFilaServidor();
	}

	/**
	 * Release a payment error asks for (the change above the limit takes an authorizer); true when
	 * granted, so the change can be tried again.
	 */
	public boolean solicitaLiberacoesFinalizadora(FinalizadoraValor fv, MsgErro erro) {
		Liberacao lib;
		if (erro.getMensagem() == Mensagem.FINALIZADORA_DESCONTO_MAIOR_QUE_LIMITE) {
			lib = solicitaLiberacao(Operacao.LIBERA_DESCONTO_MAIOR_QUE_LIMITE);
		} else if (erro.getMensagem() == Mensagem.TROCO_MAIOR_QUE_LIMITE) {
			Usuario autorizador = solicitaAutorizador(Operacao.REGISTRA_FINALIZADORA);
			lib = autorizador == null ? null : novaLiberacao(Operacao.REGISTRA_FINALIZADORA, autorizador, operadorAtivo(), pdvDaldanor.getPdv(), null, 0);
		} else {
			return false;
		}
		if (lib == null) {
			return false;
		}
		lib.setComplemento(erro.toString());
		fv.getLiberacoes().add(lib);
		return true;
	}

	/** Sets tipoAcresDesc from the operator's choice and gives the prompt for the amount. */
	public String solicitaFormaAcresDesc(boolean desconto) {
		String nome = desconto ? "Desconto" : "Acréscimo";
		tipoAcresDesc = confirma(nome + " em:", "Valor", "Percentual") == 2 ? 2 : 1;
		return nome + (tipoAcresDesc == 2 ? " (%):" : " (R$):");
	}

	// ---------------------------------------------------------------- checks

	/** False (with the reason shown) when the register was opened more than 24 hours ago. */
	public boolean valida24Horas() {
		Usuario operador = operadorAtivo();
		if (operador == null || !contemStatus(PdvStatus.CAIXA_ABERTO)) {
			return true;
		}
		List<Tuple3<Usuario, PdvValor, Date>> aberturas = pdvDaldanor.listarAberturas(operador, true);
		if (!aberturas.isEmpty() && aberturas.get(0).c != null && DateUtils.minutsInterval(aberturas.get(0).c, new Date()) > 24 * 60) {
			msgErro("Caixa aberto há mais de 24 horas, efetue o fechamento do caixa.");
			return false;
		}
		return true;
	}

	/** True (with the message shown) when the server reported more PDVs than the licence allows. */
	public boolean qtdeLicencaExcedida() {
		Licenca licenca = Licenca.get();
		if (licenca.isQtdeExcedida()) {
			msgErro(StringUtil.nvl(licenca.getMsgErro(), "Quantidade de licenças excedida"));
			return true;
		}
		return false;
	}

	/** Warns when the server does not accept this PDV (GUID or version). */
	public boolean checaCompatibilidade() {
		if (!DaldanorSincronizacao.verificaCompatibilidade()) {
			msgErro("PDV incompatível com o servidor (GUID ou versão), procure o suporte.");
			return false;
		}
		return true;
	}

	/** The printer to use when the PDV has several: the current one while it can print. */
	public DispositivoImpressao selecionaDispositivoImpressao() {
		List<DispositivoImpressao> disps = pdvDaldanor.getDispositivosImpressao();
		if (disps == null || disps.size() <= 1) {
			return null;
		}
		DispositivoImpressao atual = pdvDaldanor.getDispositivoImpressao();
		List<DispositivoImpressao> ordem = new ArrayList<>(disps);
		if (atual != null && ordem.remove(atual)) {
			ordem.add(0, atual);
		}
		for (DispositivoImpressao d : ordem) {
			try {
				DaldanorStatusImpressora st = d.getDaldanorImpressao().validaStatusImpressora(DaldanorStatusImpressora.getImpressora());
				if (st == DaldanorStatusImpressora.OK || st == DaldanorStatusImpressora.POUCOPAPEL) {
					return d == atual ? null : d;
				}
			} catch (Exception e) {
				DaldanorLogger.error(e);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- payments

	/** The packet when it carries an operation (a typed key too when aceitaTecla), else null. */
	public EntradaDado.Dado extraiOperacao(EntradaDado.Dado pct, boolean aceitaTecla) {
		if (pct == null || pct.operacao == null || pct.operacao == Operacao.NENHUMA || !aceitaTecla && pct.operacao == Operacao.TECLA) {
			return null;
		}
		return pct;
	}

	/** Finalizadora code of a payment key: 0 when it has none, -1 when it is not a number. */
	public int decodificaFinalizadora(EntradaDado.Dado pct) {
		String valor = pct.asString().trim();
		if (valor.isEmpty()) {
			return 0;
		}
		return valor.matches("\\d+") ? Integer.parseInt(valor) : -1;
	}

	/** The finalizadoras of this PDV (all those released for sales when none is set). */
	public Finalizadora solicitaFinalizadora() {
		List<Finalizadora> finalizadoras = new ArrayList<>();
		for (PdvFinalizadora pf : pdvDaldanor.getPdv().getFinalizadoras()) {
			if (pf.getFinalizadora() != null && pf.getFinalizadora().isLiberadaEmOperacoesVenda()) {
				finalizadoras.add(pf.getFinalizadora());
			}
		}
		if (finalizadoras.isEmpty()) {
			finalizadoras = finalizadoraDao.listaFinalizadorasVenda();
		}
		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		for (Finalizadora f : finalizadoras) {
			opcoes.add(new Tuple2<>(f.getCodigo(), f.getCodigo() + " - " + f.getDescricao()));
		}
		Integer codigo = solicitaOpcao("Finalizadoras", opcoes);
		if (codigo == null) {
			return null;
		}
		Finalizadora f = finalizadoraDao.findKey(codigo);
		if (f == null) {
			msgErro("Finalizadora não cadastrada: " + codigo);
		}
		return f;
	}

	/**
	 * First payment of a sale: the workflow, the promotions and the customer identification of
	 * the totalization, then the PDV goes to payments.
	 */
	private boolean totalizaVenda(Venda venda) {
		if (contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA)) {
			return true;
		}
		if (venda.getItens().stream().noneMatch(i -> !i.isCancelado())) {
			msgErro("Venda sem item!");
			return false;
		}
		if (momentoSugereMercadoria == 2) {
			getCarrinhoController().preencheMercadoriaSugerida();
			getCarrinhoController().registraMercadoriaSugerida();
		}
		if (!notificaEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, venda)) {
			return false;
		}
		if (aplicaPromocaoNaTotalizacao) {
			PromocaoService.getInstance().aplicaPromocaoVenda(venda);
		}
		if (!getCarrinhoController().verificaValorIdentificaCliente()) {
			return false;
		}
		if (temServicoVolteSempre) {
			bloqueiaCreditoVolteSempre(venda);
		}
		pdvDaldanor.defineStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
		if (tela != null) {
			tela.atualizaVenda(venda);
		}
		return true;
	}

	/**
	 * Volte Sempre: the credit of the customer on the receipt is blocked for the eligible items, each
	 * taking its discount; the end of the sale consumes the block (consomeCreditoVolteSempre).
	 */
	private void bloqueiaCreditoVolteSempre(Venda venda) {
		if (StringUtil.nullOrEmpty(venda.getCpfCnpj()) || pdvDaldanor.getWorkCookieValor(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO) != null) {
			return;
		}
		VolteSempreCreditoResponse credito = VolteSempreService.get().bloqueiaCredito(venda, venda.getCpfCnpj());
		if (credito == null || StringUtil.nullOrEmpty(credito.getCodigoBloqueio())) {
			if (credito != null && credito.getMensagem() != null) {
				mensagem(credito.getMensagem());
			}
			return;
		}
		pdvDaldanor.addWorkCookieJson(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO, credito.getCodigoBloqueio());
		for (MercadoriaDescontoResponse desconto : credito.getMercadorias()) {
			for (VendaItem item : venda.getItens()) {
				if (!item.isCancelado() && desconto.getEan().equals(item.getCodigoInformado())
						&& item.getItemCompValor(TipoCompVendaItem.DESCONTOITEMOUTROS) == null) {
					item.setDescontoSubTotal(desconto.getDesconto(), TipoCompVendaItem.DESCONTOITEMOUTROS, null, 0);
					break;
				}
			}
		}
	}

	/**
	 * Registers a payment of the sale: the amount (valor, or asked with what is due suggested),
	 * the documents the finalizadora asks for, the credit plan, the workflow check and, for TEF,
	 * the card transaction. Null when nothing was registered.
	 */
	protected FinalizadoraValor doRegistraFinalizadora(Finalizadora finalizadora, Venda venda, Double valor) {
		if (venda == null) {
			msgErro("Não existe venda ativa.");
			return null;
		}
		if (!totalizaVenda(venda)) {
			return null;
		}
		if (dadosFinalizadoraCrm != null) {
			Tuple2<Integer, Double> crm = dadosFinalizadoraCrm;
			dadosFinalizadoraCrm = null;
			Finalizadora fc = finalizadoraDao.findKey(crm.a);
			if (fc == null) {
				msgErro("Finalizadora do CRM não cadastrada: " + crm.a);
			} else {
				doRegistraFinalizadora(fc, venda, crm.b);
				if (getCarrinhoController().vendaAtual != venda || venda.getValorRestante() <= 0) {
					return null;
				}
			}
		}
		double restante = venda.getValorRestante();
		if (restante <= 0) {
			msgErro("Venda já está paga.");
			return null;
		}
		if (venda.getTabelaPreco() != null && finalizadora.getTabelasPreco() != null
				&& finalizadora.getTabelasPreco().contains(venda.getTabelaPreco().getId())) {
			msgErro("Finalizadora não permitida para a tabela de preço " + venda.getTabelaPreco().getCodigo());
			return null;
		}
		aplicaDescontoFinalizadora(finalizadora, venda);
		restante = venda.getValorRestante();

		FinalizadoraValor fv = new FinalizadoraValor();
		fv.setFinalizadora(finalizadora);
		fv.setVenda(venda);
		ContraVale contraVale = null;
		if (finalizadora.getTipo() == FinalizadoraTipo.CONTRAVALE) {
			contraVale = ContraValeService.getInstance().solicitaContraVale(fv);
			if (contraVale == null) {
				return null;
			}
			valor = contraVale.getValor();
			ContraValeService.getInstance().registraContraVale(fv, contraVale);
		}
		if (valor == null) {
			display("Restante R$ " + Utl.formataMoeda(restante));
			valor = solicitaMoeda(finalizadora.getDescricao() + " - Valor:", restante);
			if (valor == null) {
				return null;
			}
		}
		if (valor <= 0) {
			msgErro("Valor deve ser maior que zero");
			return null;
		}
		if (finalizadora.getValorMinimo() > 0 && valor < finalizadora.getValorMinimo()) {
			msgErro("Valor mínimo para a finalizadora: " + Utl.formataMoeda(finalizadora.getValorMinimo()));
			return null;
		}
		double troco = MathUtil.round2(valor - restante);
		if (troco > 0 && contraVale == null && (finalizadora.isUtilizaTEF()
				|| finalizadora.getTipo() != FinalizadoraTipo.DINHEIRO && !finalizadora.isPermiteTroca() && finalizadora.getFinalizadoraTroco() == null)) {
			msgErro("Finalizadora não permite troco, valor máximo: " + Utl.formataMoeda(restante));
			return null;
		}
		fv.setValor(valor);
		fv.setNumItem(venda.getFinalizadoras().size() + 1);
		if (!solicitaDocumentos(fv, venda) || !PlanoCrediarioService.getInstance().verificaPlano(fv)) {
			return null;
		}
		MsgErro erro;
		while ((erro = validaFinalizadora(fv, true)) != null) {
			msgErro(erro.toString());
			if (!solicitaLiberacoesFinalizadora(fv, erro)) {
				return null;
			}
		}
		if (!notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, fv)) {
			return null;
		}
		finalizadoraValorDao.insert(fv);
		venda.getFinalizadoras().add(fv);
		if (!fv.getLiberacoes().isEmpty()) {
			liberacaoDao.persiteLiberacoes(fv.getLiberacoes(), fv.getId(), venda.getPdv().getId());
		}
		if (finalizadora.isUtilizaTEF() && DaldanorTefService.getInstance().temTef() && !executaTef(fv, venda)) {
			return null;
		}
		atualizaTrocoUltimaFinalizadora(venda);
		if (tela != null) {
			tela.atualizaFinalizacao(venda);
		}
		display(venda.getValorRestante() > 0 ? "Restante R$ " + Utl.formataMoeda(venda.getValorRestante())
				: PdvStatus.REGISTRANDO_FINALIZADORA.getDescricao().toUpperCase());
		getCarrinhoController().verificaVendaPaga();
		return fv;
	}

	/** Discount that the finalizadora gives on the sale, spread over its items. */
	private void aplicaDescontoFinalizadora(Finalizadora finalizadora, Venda venda) {
		FinalizadoraTipoDesconto tipo = finalizadora.getTipoDesconto();
		if (tipo == null || tipo == FinalizadoraTipoDesconto.NENHUM || StringUtil.nullOrEmpty(finalizadora.getTipoDescontoValue())) {
			return;
		}
		double v = Utl.formataMoeda(finalizadora.getTipoDescontoValue());
		double base = venda.getValorRestante();
		double desconto = tipo == FinalizadoraTipoDesconto.PERCENTUAL ? MathUtil.round2(base * v / 100) : Math.min(v, base);
		if (desconto > 0) {
			VendaService.getInstance().setVendaDesconto(venda, desconto, tipo == FinalizadoraTipoDesconto.PERCENTUAL ? v : 0, false,
					TipoCompVendaItem.DESCONTOFINALIZADORA, "", true);
			if (tela != null) {
				tela.atualizaVenda(venda);
			}
		}
	}

	/** Asks the documents the finalizadora is configured with; false on Esc of a required one. */
	private boolean solicitaDocumentos(FinalizadoraValor fv, Venda venda) {
		for (FinalizadoraDoc doc : fv.getFinalizadora().getDocumentos()) {
			FinalizadoraDocTipo tipo = doc.getTipo();
			if (tipo == null || tipo.name().startsWith("TEF_") || tipo.name().startsWith("CONTRA_VALE") || tipo == FinalizadoraDocTipo.PARCELAS
					|| fv.getFinalizadoraDocValor(tipo) != null) {
				continue;
			}
			String padrao = doc.getValorPadrao();
			if (doc.isIdentificadorCliente() && fv.getFinalizadora().isReutilizaIdentInicioCupom()
					&& !StringUtil.nullOrEmpty(venda.getCpfCnpjCliente()) && tipo.isCpfOuCnpj()) {
				padrao = venda.getCpfCnpjCliente();
			}
			String valor;
			while (true) {
				EntradaDado.Dado dado;
				if (!StringUtil.nullOrEmpty(doc.getOpcoes())) {
					List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
					List<Tuple2<String, String>> lista = doc.getListaOpcoes();
					for (int i = 0; i < lista.size(); i++) {
						opcoes.add(new Tuple2<>(i + 1, lista.get(i).b));
					}
					dado = solicitaOpcaoDado(doc.getDescricao(), opcoes);
					if (!dado.isEsc() && TiposUtl.isNumeric(dado.asString()) && dado.asInt() >= 1 && dado.asInt() <= lista.size()) {
						dado.valor = lista.get(dado.asInt() - 1).a;
					}
				} else {
					doc.getDispositivosEntrada();
					dado = solicitaDado(doc.getDescricao() + ":", tipo.getTipoDado(), doc.getDispositivos(), padrao, 0);
				}
				if (dado.isEsc()) {
					if (doc.isObrigatorio()) {
						return false;
					}
					valor = null;
					break;
				}
				valor = dado.asString().trim();
				if (valor.isEmpty() && doc.isObrigatorio()) {
					alertaDialogo(doc.getDescricao() + " obrigatório");
					continue;
				}
				if (doc.getTamanho() > 0 && valor.length() > doc.getTamanho()) {
					alertaDialogo(doc.getDescricao() + ": máximo de " + doc.getTamanho() + " caracteres");
					continue;
				}
				break;
			}
			if (!StringUtil.nullOrEmpty(valor)) {
				FinalizadoraValorDoc fvd = new FinalizadoraValorDoc();
				fvd.setFinalizadoraValor(fv);
				fvd.setDocTipo(tipo);
				fvd.setValor(valor);
				fv.getDocumentos().add(fvd);
			}
		}
		return true;
	}

	/**
	 * Checks of a payment: its discount (percent) against what the finalizadora allows without
	 * release (0 for no limit) and, when validaCompleto, the change against its limit.
	 */
	public MsgErro validaFinalizadora(FinalizadoraValor fv, boolean validaCompleto) {
		Finalizadora f = fv.getFinalizadora();
		double percentual = fv.getDescontoPercentual() > 0 ? fv.getDescontoPercentual() : fv.getValor() > 0 ? fv.getDesconto() / fv.getValor() * 100 : 0;
		if (f.getDescontoPermitidoSemLiberacao() > 0 && MathUtil.round2(percentual) > f.getDescontoPermitidoSemLiberacao()
				&& !temLiberacoes(Operacao.LIBERA_DESCONTO_MAIOR_QUE_LIMITE, fv.getLiberacoes())) {
			return new MsgErro(Mensagem.FINALIZADORA_DESCONTO_MAIOR_QUE_LIMITE);
		}
		if (validaCompleto && f.isSolicitaLiberacaoTroco()) {
			Finalizacao fin = fv.getFinalizacao();
			double troco = fin == null ? 0 : MathUtil.round2(fin.getValorPago() + (fv.getId() == null ? fv.getValorLiquido() : 0) - fin.getValorLiquido());
			if (troco > f.getValorMaximoTrocoSemLiberacao() && !temLiberacoes(Operacao.REGISTRA_FINALIZADORA, fv.getLiberacoes())) {
				return new MsgErro(Mensagem.TROCO_MAIOR_QUE_LIMITE, Utl.formataMoeda(troco));
			}
		}
		return null;
	}

	/**
	 * What was paid beyond the sale total: as change (valorTroco) of the last payment or, when its
	 * finalizadora gives change in another one (a contra-vale), as a negative payment of that one.
	 */
	public void atualizaTrocoUltimaFinalizadora(Venda venda) {
		FinalizadoraValor ultima = null;
		for (FinalizadoraValor fv : venda.getFinalizadoras()) {
			if (!fv.isCancelado() && fv.getValor() > 0) {
				ultima = fv;
			}
		}
		if (ultima == null) {
			return;
		}
		double pago = 0;
		for (FinalizadoraValor fv : venda.getFinalizadoras()) {
			if (!fv.isCancelado()) {
				pago += fv.getValorLiquido();
			}
		}
		double troco = MathUtil.round2(pago - venda.getValorLiquido());
		if (troco <= 0) {
			if (ultima.getValorTroco() != 0) {
				ultima.setValorTroco(0);
				finalizadoraValorDao.update(ultima);
			}
			return;
		}
		Finalizadora fTroco = ultima.getFinalizadora().getFinalizadoraTroco();
		if (fTroco == null || fTroco.getId().equals(ultima.getFinalizadora().getId())) {
			// the payments' net values include the change already given, so troco is all of it
			ultima.setValorTroco(troco);
			finalizadoraValorDao.update(ultima);
			return;
		}
		FinalizadoraValor fvTroco = new FinalizadoraValor();
		fvTroco.setFinalizadora(fTroco);
		fvTroco.setVenda(venda);
		fvTroco.setValor(-troco);
		fvTroco.setNumItem(venda.getFinalizadoras().size() + 1);
		if (fTroco.getTipo() == FinalizadoraTipo.CONTRAVALE) {
			ContraValeService.getInstance().geraContraVale(fvTroco, venda);
		}
		finalizadoraValorDao.insert(fvTroco);
		venda.getFinalizadoras().add(fvTroco);
		if (ultima.getFinalizadora().getTipo() == FinalizadoraTipo.TROCO_PIX) {
			Impressoes.getInstance().imprimirSacPix(ultima);
		}
	}

	/** Card payment through the TEF; on refusal the payment is removed and false returned. */
	protected boolean executaTef(FinalizadoraValor fv, Finalizacao operacao) {
		DaldanorInfoTEF info = DaldanorTefService.getInstance().executaTransacao(fv);
		if (!tefAprovado(info)) {
			finalizadoraValorDao.delete(fv);
			operacao.getFinalizadoras().remove(fv);
			return false;
		}
		registraTef(fv, info);
		if (info.getValor() > 0 && MathUtil.round2(info.getValor()) != fv.getValorLiquido()) {
			fv.setValor(MathUtil.round2(info.getValor() + fv.getDesconto() - fv.getJuro()));
		}
		finalizadoraValorDao.update(fv);
		return true;
	}

	/** False, with the reason shown, when the TEF did not approve the transaction. */
	protected boolean tefAprovado(DaldanorInfoTEF info) {
		if (info != null && info.isPago() && !info.isCancelado() && info.getErro() == null) {
			return true;
		}
		msgErro("TEF", info == null ? "Sem resposta do TEF" : StringUtil.nvl(info.getErro(), "Transação não efetuada"));
		return false;
	}

	/** The approved transaction's data kept as documents of the payment. */
	protected void registraTef(FinalizadoraValor fv, DaldanorInfoTEF info) {
		fv.setPago(true);
		doc(fv, FinalizadoraDocTipo.TEF_NSU, info.getNsu());
		doc(fv, FinalizadoraDocTipo.TEF_NSU_HOST, info.getNsuHost());
		doc(fv, FinalizadoraDocTipo.TEF_COD_AUT, info.getCodigoAutorizacao());
		doc(fv, FinalizadoraDocTipo.TEF_REDE, info.getCodigoRede());
		doc(fv, FinalizadoraDocTipo.TEF_BANDEIRA, info.getBandeira());
		doc(fv, FinalizadoraDocTipo.TEF_CODIGO_BANDEIRA, info.getCodigoBandeira());
		doc(fv, FinalizadoraDocTipo.TEF_BIN, info.getBin());
		doc(fv, FinalizadoraDocTipo.TEF_VIA1, info.getVia1());
		doc(fv, FinalizadoraDocTipo.TEF_VIA2, info.getVia2());
		doc(fv, FinalizadoraDocTipo.TEF_DADOS_COMPLEMENTARES, info.getDadosComplementares());
		doc(fv, FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE, info.getCnpjCredenciadoraNFCE());
		doc(fv, FinalizadoraDocTipo.TEF_BANDEIRA_NFCE, info.getBandeiraNFCe());
		if (info.getTotalParcelas() > 1 && fv.getFinalizadoraDocValor(FinalizadoraDocTipo.PARCELAS) == null) {
			doc(fv, FinalizadoraDocTipo.PARCELAS, String.valueOf(info.getTotalParcelas()));
		}
	}

	private void doc(FinalizadoraValor fv, FinalizadoraDocTipo tipo, String valor) {
		if (StringUtil.nullOrEmpty(valor)) {
			return;
		}
		FinalizadoraValorDoc d = fv.getFinalizadoraDocValor(tipo);
		if (d == null) {
			d = new FinalizadoraValorDoc();
			d.setFinalizadoraValor(fv);
			d.setDocTipo(tipo);
			d.setValor(valor);
			fv.getDocumentos().add(d);
		} else {
			d.setValor(valor);
			if (d.getId() != null) {
				Dao.getDaoMov(FinalizadoraValorDocDao.class).update(d);
			}
		}
	}

	/** Undoes the card transactions of the sale; throws when the TEF refuses one. */
	public void cancelaTEF(Venda venda) {
		DaldanorTefService tef = DaldanorTefService.getInstance();
		for (FinalizadoraValor fv : venda.getFinalizadoras()) {
			if (fv.isCancelado() || !fv.isTef()) {
				continue;
			}
			if (!tef.cancelaTransacao(fv)) {
				throw new ApplicationException("Cancelamento do TEF não efetuado: " + fv.getFinalizadora().getDescricao() + " "
						+ Utl.formataMoeda(fv.getValorLiquido()));
			}
			DaldanorInfoTEF info = tef.getTef() == null ? null : DaldanorInfoTEF.ultimaOperacao(tef.getTef());
			if (info != null) {
				fv.setViaCancelamento1(info.getVia1());
				fv.setViaCancelamento2(info.getVia2());
			}
			fv.setPago(false);
			finalizadoraValorDao.update(fv);
		}
	}
}
