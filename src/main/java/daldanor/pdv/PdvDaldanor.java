package daldanor.pdv;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.AbortTimeoutException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.conexao.broadcast.DaldanorReceiver;
import daldanor.conexao.broadcast.DaldanorSender;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.CarrinhoController;
import daldanor.controller.PdvController;
import daldanor.controller.TipoStatusCliente;
import daldanor.controller.TipoWorkCookie;
import daldanor.controller.WorkFlowController;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.PdvDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.PdvTelaDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.dispositivos.DaldanorEsteira;
import daldanor.dispositivos.DaldanorGaveta;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.dispositivos.DaldanorPosteSinalizacao;
import daldanor.dispositivos.Dispositivo;
import daldanor.dispositivos.teclados.DaldanorTeclado;
import daldanor.entidades.Operacao;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvTela;
import daldanor.entidades.PdvTipo;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.nf.NFDaldanor;
import daldanor.pdv.sat.SATDaldanor;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.Tela;
import daldanor.tela.TipoMensagem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * O PDV em execução: status, cadastro do PDV e seu registro local, dispositivos, cookie de trabalho
 * e o laço principal, que lê cada pacote da entrada de dados e executa a operação que ele nomeia.
 * get() cria a instância; os dados do PDV, os dispositivos e o laço só começam quando a
 * configuração local está completa e a carga de tabelas (pdvCad.db) existe.
 */
public class PdvDaldanor {

	/** Configuração local do terminal (loja, PDV, GUID, servidor), como a PdvFabrica a guarda. */
	public static class ConfigLocal {

		public static final String CODIGO_LOJA = "codigo_loja";
		public static final String CODIGO_PDV = "codigo_pdv";
		public static final String GUID_PDV = "guid_pdv";
		public static final String SERVIDOR = "servidor";
		/** Arquivo JSON de leiaute de tela que substitui o da carga. */
		public static final String NOME_LEIAUTE = "nome_leiaute";

		public static class Retorno {
			private final int codigoLoja;
			private final int codigoPdv;
			private final String guidPdv;
			private final String servidor;
			private final String nomeLeiaute;
			private final String appContextPath;

			public Retorno(Properties cfg, String appContextPath) {
				this.codigoLoja = inteiro(cfg.getProperty(CODIGO_LOJA));
				this.codigoPdv = inteiro(cfg.getProperty(CODIGO_PDV));
				this.guidPdv = cfg.getProperty(GUID_PDV, "").trim();
				this.servidor = cfg.getProperty(SERVIDOR, "").trim();
				this.nomeLeiaute = cfg.getProperty(NOME_LEIAUTE);
				this.appContextPath = appContextPath;
			}

			public int getCodigoLoja() {
				return codigoLoja;
			}

			public int getCodigoPdv() {
				return codigoPdv;
			}

			public String getGuidPdv() {
				return guidPdv;
			}

			public String getServidor() {
				return servidor;
			}

			public String getNomeLeiaute() {
				return nomeLeiaute;
			}

			public String getAppContextPath() {
				return appContextPath;
			}

			/** Um código que não é número conta como não informado. */
			private static int inteiro(String valor) {
				try {
					return Utils.parseInt(valor);
				} catch (NumberFormatException e) {
					return 0;
				}
			}

			/** Loja, PDV, GUID de ao menos 36 caracteres e servidor informados. */
			public boolean isCompleta() {
				return codigoLoja > 0 && codigoPdv > 0 && guidPdv.length() >= 36 && !servidor.isEmpty();
			}
		}
	}

	/** Porta UDP em que os PDVs se anunciam para detectar outro aberto com o mesmo GUID. */
	private static final int PORTA_BROADCAST = 5931;

	/** Operações executadas pelo laço principal, com a chamada do controller que trata cada uma. */
	private static final Map<Operacao, BiConsumer<CarrinhoController, EntradaDado.Dado>> OPERACOES = new EnumMap<>(Operacao.class);

	static {
		OPERACOES.put(Operacao.REGISTRA_ITEM, (c, d) -> c.operRegistraItem(d.asString(), 0, d.dispositivo));
		OPERACOES.put(Operacao.CANCELA_ITEM, (c, d) -> c.operCancelaItem(d.asLong()));
		OPERACOES.put(Operacao.CANCELA_VENDA, (c, d) -> c.operCancelaVenda());
		OPERACOES.put(Operacao.CANCELA_FINALIZADORA, (c, d) -> c.operCancelaFinalizadora(d.asLong()));
		OPERACOES.put(Operacao.DESCONTO_ITEM, (c, d) -> c.operDescontoItem(d.asLong()));
		OPERACOES.put(Operacao.DESCONTO_TOTAL, (c, d) -> c.operDescontoTotal(d.asString()));
		OPERACOES.put(Operacao.DESCONTO_FINALIZADORA, (c, d) -> c.operDescontoFinalizadora());
		OPERACOES.put(Operacao.ACRESCIMO_ITEM, (c, d) -> c.operAcrescimoItem(d.asLong()));
		OPERACOES.put(Operacao.ACRESCIMO_TOTAL, (c, d) -> c.operAcrescimoTotal());
		OPERACOES.put(Operacao.ACRESCIMO_FINALIZADORA, (c, d) -> c.operAcrescimoFinalizadora());
		OPERACOES.put(Operacao.ACERTA_VALOR_ITEM, (c, d) -> c.operAcertaValorItem());
		OPERACOES.put(Operacao.ALTERA_QUANTIDADE_ITEM, (c, d) -> c.operAlteraQuantidadeItem(d.asLong()));
		OPERACOES.put(Operacao.INDENTIFICA_CLIENTE, (c, d) -> c.operIdentificaCliente());
		OPERACOES.put(Operacao.INDENTIFICA_CLIENTE_CRM, (c, d) -> c.operIdentificaClienteCRM());
		OPERACOES.put(Operacao.CONSULTA_MERCADORIA_DESCRICAO, (c, d) -> BaseController.getPdvController().operConsultaMercadoriaDescricao());
		OPERACOES.put(Operacao.RECUPERA_CUPOM, (c, d) -> c.operRecuperaCupom());
		OPERACOES.put(Operacao.REIMPRIME_CUPOM, (c, d) -> c.operReimprimeCupom());
		OPERACOES.put(Operacao.REIMPRIME_ELEMENTOS, (c, d) -> c.operReimprimeElementos());
		OPERACOES.put(Operacao.REIMPRIME_TEF, (c, d) -> c.operReimprimeTef());
		OPERACOES.put(Operacao.TROCA_TABELA_PRECO, (c, d) -> c.operTrocaTabelaPrecoVenda());
		OPERACOES.put(Operacao.TROCA_VENDEDOR_ITEM, (c, d) -> c.operTrocaVendedorItemVenda());
		OPERACOES.put(Operacao.TROCA_VENDEDOR_VENDA, (c, d) -> c.operTrocaVendedorVenda());
		OPERACOES.put(Operacao.TARA_BALANCA, (c, d) -> c.operTaraBalanca());
		OPERACOES.put(Operacao.LIBERA_PESO_SELF, (c, d) -> c.operLiberaPesoSelf());
		OPERACOES.put(Operacao.LIBERA_PESO_SELF_CUPOM, (c, d) -> c.operLiberaPesoSelfCupom());
		OPERACOES.put(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR, (c, d) -> c.operLiberaMercadoriaDestinadaMaior());
		OPERACOES.put(Operacao.LIBERA_ESTEIRA, (c, d) -> c.operLiberaEsteira());
		OPERACOES.put(Operacao.LIBERA_ESTEIRA_CUPOM, (c, d) -> c.operLiberaEsteiraCupom());
		OPERACOES.put(Operacao.LIBERA_VENDA_TEF, (c, d) -> c.operLiberaVendaComTef());
		OPERACOES.put(Operacao.LIBERACAO_ESTACIONAMENTO, (c, d) -> c.solicitaLiberacaoEstacionamento());
		OPERACOES.put(Operacao.BLOQUEIA_TELA, (c, d) -> c.operBloqueiaTela());
		OPERACOES.put(Operacao.CARREGA_PEDIDO_COMANDA, (c, d) -> c.operCarregaPedidoComanda(d.asString()));
	}

	/** Funções do caixa, fora da venda; caixaFechado diz em que situação do caixa cada uma vale (null: sempre). */
	private enum FuncaoCaixa {
		ABERTURA("Abertura de caixa", true, PdvController::operAberturaCaixa),
		FECHAMENTO("Fechamento de caixa", false, PdvController::operFechamentoCaixa),
		SANGRIA("Sangria", false, PdvController::operSangria),
		REFORCO("Reforço", false, PdvController::operReforco),
		RETIRADA("Retirada", false, PdvController::operRetirada),
		OUTRAS_OPERACOES("Outras operações", false, PdvController::operOutrasOperacoes),
		ENVIO_SERVIDOR("Enviar logs e movimento ao servidor", null, PdvController::operEnviaLogsMovimento),
		RESUMO_DIARIO("Resumo diário", null, PdvController::operResumoDiario);

		private final String descricao;
		private final Boolean caixaFechado;
		private final Consumer<PdvController> acao;

		FuncaoCaixa(String descricao, Boolean caixaFechado, Consumer<PdvController> acao) {
			this.descricao = descricao;
			this.caixaFechado = caixaFechado;
			this.acao = acao;
		}
	}

	private static PdvDaldanor instance;

	private boolean iniciado;
	private final List<PdvStatus> status = new CopyOnWriteArrayList<>();
	private volatile String statusCliente;
	private PdvLocal pdvLocal;
	private EntradaDado entradaDado;
	private OperacoesPermitidas operacoesPermitidas;

	private final List<DispositivoImpressao> dispositivosImpressao = new ArrayList<>();
	private DispositivoImpressao dispositivoImpressao;
	private DaldanorGaveta gaveta;
	private DaldanorTeclado teclado;
	private DaldanorLeitor leitor;
	private DaldanorEsteira esteira;
	private DaldanorBiometria biometria;
	private Dispositivo balanca;
	private DaldanorPosteSinalizacao posteSinalizacao;
	private SATDaldanor satDaldanor;
	private NFDaldanor nfDaldanor;

	private WorkFlowSelfServiceBasico workFlowSelfServiceBasico;
	private int coo;
	private int numeroNF;
	private String ultimaMsg;
	private volatile boolean outroPdvAbertoRede;
	private volatile boolean verificaTempoInatividade;
	private boolean execFechamento24HorasAutonomo;

	private PdvDaldanor() {
	}

	public static synchronized PdvDaldanor get() {
		if (instance == null) {
			instance = new PdvDaldanor();
		}
		if (!instance.iniciado && isConfigurado()) {
			instance.iniciado = true;
			try {
				instance.inicia();
			} catch (RuntimeException e) {
				instance.iniciado = false;
				throw e;
			}
		}
		return instance;
	}

	/** Configuração local completa e carga de tabelas presente na pasta de dados. */
	public static boolean isConfigurado() {
		PdvFabrica fabrica = PdvFabrica.getInstance();
		return fabrica != null && fabrica.carregaConfigLocal().isCompleta()
				&& new File(fabrica.getConnectionUrl() + "pdvCad.db").exists();
	}

	/** Modelo do equipamento em que o PDV roda (no desktop, o sistema operacional). */
	public static String getModeloDispositivo() {
		return System.getProperty("os.name");
	}

	// ---------------------------------------------------------------- inicialização

	private void inicia() {
		int codigoPdv = getCodigoPdv();
		Pdv pdv = Dao.getDao(PdvDao.class).findKey(codigoPdv);
		if (pdv == null) {
			throw new EnvironmentException("Pdv " + codigoPdv + " não encontrado na carga de tabelas");
		}
		PdvLocalDao pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
		pdvLocal = pdvLocalDao.findKey(pdv.getId());
		if (pdvLocal == null) {
			// já atribuído antes do insert: a chave nova usa o código do PDV (getPdv)
			pdvLocal = new PdvLocal();
			pdvLocal.setPdv(pdv);
			pdvLocal.setStatus(PdvStatus.CAIXA_FECHADO);
			pdvLocal.limpaContexto();
			pdvLocalDao.insert(pdvLocal);
		}
		status.clear();
		status.addAll(PdvStatus.cadeiaStatus(Utils.nvl(pdvLocal.getStatus(), PdvStatus.CAIXA_FECHADO)));

		carregaContadores(pdv);
		iniciaDispositivos(pdv);
		DaldanorSincronizacao.getInstance();

		Thread loop = new Thread(this::loopEventos, "daldanor-loop-eventos");
		loop.setDaemon(true);
		loop.start();
	}

	/** Último COO e último número de NF: os maiores entre o movimento local e o servidor. */
	private void carregaContadores(Pdv pdv) {
		Venda ultimaVenda = Dao.getDaoMov(VendaDao.class).firstResult("coo > 0 order by coo desc limit 1");
		Venda ultimoCancelado = Dao.getDaoMov(VendaDao.class).firstResult("cooCancelado > 0 order by cooCancelado desc limit 1");
		coo = Math.max(ultimaVenda == null ? 0 : ultimaVenda.getCoo(), ultimoCancelado == null ? 0 : ultimoCancelado.getCooCancelado());
		coo = Math.max(coo, Dao.getDaoMov(OutrasOperacoesDao.class).getUltimoCoo(pdv));
		coo = Math.max(coo, Dao.getDaoMov(PdvValorDao.class).getUltimoCoo(pdv, null));
		VendaSATNFCe ultimaNF = Dao.getDaoMov(VendaSATNFCeDao.class).firstResult("nNf > 0 order by nNf desc limit 1");
		numeroNF = ultimaNF == null ? 0 : ultimaNF.getnNf();
		try {
			// (último COO, último número de NF, ...) que o servidor recebeu deste PDV
			Tuple4<Integer, Integer, PdvValor, PdvValor> info = DaldanorSincronizacao.getInstance().ultimasInfoPdvServidor();
			if (info != null) {
				coo = Math.max(coo, Utils.ubx(info.a));
				numeroNF = Math.max(numeroNF, Utils.ubx(info.b));
			}
		} catch (Exception e) {
			DaldanorLogger.warn("Sem as últimas informações do PDV no servidor", e);
		}
	}

	private void iniciaDispositivos(Pdv pdv) {
		PdvFabrica fabrica = PdvFabrica.getInstance();
		List<PdvDispositivo> dispositivos = new ArrayList<>(pdv.getDispositivos());
		// impressoras antes, porque a gaveta abre pela impressora
		dispositivos.sort(Comparator.comparing(d -> d.getTipo() != PdvDispositivoTipo.IMPRESSORA));
		for (PdvDispositivo d : dispositivos) {
			if (!d.isAtivo() || d.getTipo() == null || d.getTipo() == PdvDispositivoTipo.TEF) {
				continue;
			}
			String nome = d.getTipo().name() + d.getId();
			fabrica.criaItemInicializacao(nome, d.getTipo().getDescricao() + ": " + Utils.nvl(d.getDescricao(), ""));
			try {
				Dispositivo disp = fabrica.criaDispositivo(d);
				registraDispositivo(d, disp);
				fabrica.alteraItemInicializacao(nome, disp == null);
			} catch (Exception e) {
				DaldanorLogger.error("Falha ao iniciar o dispositivo " + d.getDescricao(), e);
				fabrica.alteraItemInicializacao(nome, true);
			}
		}
		fabrica.criaItemInicializacao("TEF", "TEF");
		try {
			DaldanorTefService.getInstance().iniciaTef();
			fabrica.alteraItemInicializacao("TEF", false);
		} catch (Exception e) {
			DaldanorLogger.error("Falha ao iniciar o TEF", e);
			fabrica.alteraItemInicializacao("TEF", true);
		}
		if (isSelfCheckout()) {
			try {
				posteSinalizacao = new DaldanorPosteSinalizacao();
			} catch (Exception e) {
				DaldanorLogger.warn("Poste de sinalização indisponível", e);
			}
		}
		fabrica.fimIniciaDispositivos();
	}

	private void registraDispositivo(PdvDispositivo d, Dispositivo disp) {
		if (disp instanceof DispositivoImpressao) {
			dispositivosImpressao.add((DispositivoImpressao) disp);
			if (dispositivoImpressao == null) {
				dispositivoImpressao = (DispositivoImpressao) disp;
			}
		} else if (disp instanceof DaldanorGaveta) {
			gaveta = (DaldanorGaveta) disp;
		} else if (disp instanceof DaldanorTeclado) {
			teclado = (DaldanorTeclado) disp;
		} else if (disp instanceof DaldanorLeitor) {
			leitor = (DaldanorLeitor) disp;
		} else if (disp instanceof DaldanorEsteira) {
			esteira = (DaldanorEsteira) disp;
		} else if (disp instanceof DaldanorBiometria) {
			biometria = (DaldanorBiometria) disp;
		} else if (disp instanceof SATDaldanor) {
			satDaldanor = (SATDaldanor) disp;
		} else if (disp instanceof NFDaldanor) {
			nfDaldanor = (NFDaldanor) disp;
		} else if (disp != null && d.getTipo() == PdvDispositivoTipo.BALANCA) {
			balanca = disp;
		}
	}

	// ---------------------------------------------------------------- laço principal

	private void loopEventos() {
		// o display é criado depois de todos os componentes do leiaute
		while (Tela.get() == null || Tela.get().getDisplay() == null) {
			Utils.sleep(200);
		}
		PdvFabrica.getInstance().fechaTelaInicializacao();
		CarrinhoController carrinho;
		try {
			carrinho = BaseController.getCarrinhoController();
			if (getWorkFlowController() == null) {
				new WorkFlowController();
			}
			Tela.get().atualizaVenda(pdvLocal.getVendaAtiva());
			Tela.get().atualizaCompsContexto();
			getWorkFlowController().notificaEvento(TipoEventoWorkFlow.INICIO_APLICACAO);
		} catch (RuntimeException e) {
			DaldanorLogger.error("Falha ao iniciar o PDV", e);
			Tela.get().mostraMensagem(TipoMensagem.ERRO, "Falha ao iniciar o PDV", Utils.nvl(e.getMessage(), e.toString()));
			return;
		}
		while (true) {
			try {
				leProcessaPacote(carrinho);
			} catch (RuntimeException e) {
				DaldanorLogger.error("Erro no laço de eventos", e);
			}
		}
	}

	private void leProcessaPacote(CarrinhoController carrinho) {
		try {
			processaPacote(carrinho, carrinho.leEntrada(statusAtual().getDescricao().toUpperCase()));
		} catch (AbortTimeoutException e) {
			carrinho.trataTempoMaximoInatividade();
		} catch (AbortException e) {
			// operação abandonada pelo operador
		} catch (Exception e) {
			carrinho.trataErro(e);
		}
	}

	/**
	 * Finalizadoras durante a totalização, dados de item (ou pedido) com o caixa aberto, Entra com o
	 * caixa fechado abre o caixa; o que sobra é uma operação da tabela ou a tecla de função.
	 */
	private void processaPacote(CarrinhoController carrinho, EntradaDado.Dado pct) {
		boolean finalizando = contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA) || contemStatus(PdvStatus.TOTALIZANDO_CUPOM);
		if ((finalizando || pct.operacao == Operacao.REGISTRA_FINALIZADORA) && carrinho.pacoteRegistroFinalizadora(pct)) {
			return;
		}
		if (!finalizando && contemStatus(PdvStatus.CAIXA_ABERTO)) {
			boolean tratado = carrinho.getEntradaPadrao() == CarrinhoController.EntradaPadrao.PEDIDO
					? carrinho.pacoteRegistroDadosPedido(pct) : carrinho.pacoteRegistroDadosItem(pct);
			if (tratado) {
				return;
			}
		}
		if (pct.isEntra() && contemStatus(PdvStatus.CAIXA_FECHADO)) {
			BaseController.getPdvController().operAberturaCaixa();
		} else if (pct.operacao == Operacao.FUNCAO) {
			solicitaFuncao(carrinho, pct);
		} else if (OPERACOES.containsKey(pct.operacao)) {
			executa(carrinho, pct.operacao, pct);
		}
	}

	private void executa(CarrinhoController carrinho, Operacao operacao, EntradaDado.Dado pct) {
		if (!getOperacoesPermitidas().operacaoValida(operacao)) {
			carrinho.msgErro("Operação não permitida: " + operacao.getDescricao());
			return;
		}
		OPERACOES.get(operacao).accept(carrinho, pct);
	}

	/** Menu da tecla de função: as operações válidas no status e as funções do caixa. */
	private void solicitaFuncao(CarrinhoController carrinho, EntradaDado.Dado pct) {
		// a operação escolhida pede o que precisa, como pela sua tecla: o valor da tecla de função não é dela
		pct.valor = null;
		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		List<Runnable> acoes = new ArrayList<>();
		for (FuncaoCaixa f : FuncaoCaixa.values()) {
			if (f.caixaFechado == null || f.caixaFechado == contemStatus(PdvStatus.CAIXA_FECHADO)) {
				opcoes.add(new Tuple2<>(opcoes.size() + 1, f.descricao));
				acoes.add(() -> f.acao.accept(BaseController.getPdvController()));
			}
		}
		for (Operacao op : OPERACOES.keySet()) {
			if (getOperacoesPermitidas().operacaoValida(op)) {
				opcoes.add(new Tuple2<>(opcoes.size() + 1, op.getDescricao()));
				acoes.add(() -> executa(carrinho, op, pct));
			}
		}
		Integer escolha = carrinho.solicitaOpcaoIndex(Operacao.FUNCAO.getDescricao(), opcoes);
		if (escolha != null) {
			acoes.get(escolha).run();
		}
	}

	/** Mostra no fluxo principal um erro ocorrido em outra thread (carga, sincronização). */
	public void setErroLoopEventos(Exception erro) {
		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.operacao = Operacao.EXECUTA_ACAO;
		dado.valor = (Runnable) () -> BaseController.getCarrinhoController().msgErro(Utils.nvl(erro.getMessage(), erro.toString()));
		getEntradaDado().insereDado(dado);
	}

	// ---------------------------------------------------------------- status

	public List<PdvStatus> getStatus() {
		return status;
	}

	/** O último status da cadeia, ou CAIXA_FECHADO antes da inicialização. */
	public PdvStatus statusAtual() {
		return status.isEmpty() ? PdvStatus.CAIXA_FECHADO : status.get(status.size() - 1);
	}

	public boolean contemStatus(PdvStatus s) {
		return status.contains(s);
	}

	public void adicionaStatus(PdvStatus s) {
		if (!status.contains(s)) {
			status.add(s);
			statusAlterado();
		}
	}

	public void removeStatus(PdvStatus s) {
		if (status.remove(s)) {
			statusAlterado();
		}
	}

	/** Troca todos os status pela cadeia que leva ao status informado. */
	public void defineStatus(PdvStatus s) {
		status.retainAll(PdvStatus.cadeiaStatus(s));
		for (PdvStatus item : PdvStatus.cadeiaStatus(s)) {
			if (!status.contains(item)) {
				status.add(item);
			}
		}
		statusAlterado();
		// sem painel, o workflow escolhe o do novo status (o inicial quando a venda acaba)
		if (statusCliente == null) {
			clearStatusCliente();
		}
	}

	/** Grava no PdvLocal o último status persistente e atualiza a tela. */
	private void statusAlterado() {
		PdvStatus persistir = null;
		for (PdvStatus s : status) {
			if (s.isPersitir()) {
				persistir = s;
			}
		}
		if (pdvLocal != null && persistir != null && persistir != pdvLocal.getStatus()) {
			pdvLocal.setStatus(persistir);
			Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
		}
		if (Tela.get() != null) {
			Tela.get().atualizaControlesStatus();
		}
	}

	public void setEfetuandoCarga() {
		adicionaStatus(PdvStatus.EFETUANDO_CARGA);
		if (Tela.get() != null) {
			Tela.get().mostraMensagemProcessando(PdvStatus.EFETUANDO_CARGA.getDescricao());
		}
	}

	public void removeEfetuandoCarga() {
		removeStatus(PdvStatus.EFETUANDO_CARGA);
		if (Tela.get() != null) {
			Tela.get().fechaMensagemProcessando();
		}
	}

	public String getStatusCliente() {
		return statusCliente;
	}

	/** Muda o painel do cliente e avisa o workflow (que pode escolher outro quando é nulo). */
	public void setStatusCliente(String statusCliente) {
		this.statusCliente = statusCliente;
		if (Tela.get() != null) {
			Tela.get().atualizaControlesStatus();
		}
		if (getWorkFlowController() != null) {
			getWorkFlowController().notificaEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, statusCliente);
		}
	}

	public void setStatusCliente(TipoStatusCliente statusCliente) {
		setStatusCliente(statusCliente.getDescricao());
	}

	/** Mostra o status por tempo segundos e depois volta a statusRetorno, se ele não mudou. */
	public void setStatusCliente(String statusCliente, int tempo, String statusRetorno) {
		setStatusCliente(statusCliente);
		CompletableFuture.delayedExecutor(tempo, TimeUnit.SECONDS).execute(() -> {
			if (Objects.equals(statusCliente, this.statusCliente)) {
				setStatusCliente(statusRetorno);
			}
		});
	}

	/** Limpa o painel do cliente; o workflow escolhe o seguinte. */
	public void clearStatusCliente() {
		setStatusCliente((String) null);
	}

	// ---------------------------------------------------------------- rede

	/** Anuncia este PDV na rede e passa a responder e ouvir os anúncios de PDVs com o mesmo GUID. */
	public void verificaPdvAbertoNaRede() {
		PdvDaldanor.ConfigLocal.Retorno cfg = PdvFabrica.getInstance().carregaConfigLocal();
		// o anúncio sai antes de o receptor abrir, para este PDV não responder a si mesmo
		new DaldanorSender(PORTA_BROADCAST, null).enviaMesagem("InfoPdv;" + cfg.getCodigoLoja() + ";" + cfg.getCodigoPdv() + ";" + cfg.getGuidPdv());
		new DaldanorReceiver(PORTA_BROADCAST).iniciaServicoRecebimentoInfoPdv(cfg.getCodigoLoja(), cfg.getCodigoPdv(), cfg.getGuidPdv());
	}

	public boolean isOutroPdvAbertoRede() {
		return outroPdvAbertoRede;
	}

	public void setOutroPdvAbertoRede(boolean outroPdvAbertoRede) {
		this.outroPdvAbertoRede = outroPdvAbertoRede;
	}

	// ---------------------------------------------------------------- cookie de trabalho

	/** Chave do valor no JSON do cookie: CUPOM_VERDE_QR_CODE vira "qrCodeCupomVerde". */
	private static String chaveCookie(TipoWorkCookie tipo) {
		if (tipo == TipoWorkCookie.CUPOM_VERDE_QR_CODE) {
			return "qrCodeCupomVerde";
		}
		StringBuilder chave = new StringBuilder();
		for (String parte : tipo.name().toLowerCase().split("_")) {
			chave.append(chave.length() == 0 ? parte : Character.toUpperCase(parte.charAt(0)) + parte.substring(1));
		}
		return chave.toString();
	}

	private JsonObject cookie() {
		String atual = pdvLocal == null ? null : pdvLocal.getWorkCookie();
		try {
			JsonElement json = StringUtil.nullOrEmpty(atual) ? null : JsonParser.parseString(atual);
			return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** Substitui o cookie inteiro (ações de workflow); null o limpa. */
	public void setWorkCookie(String workCookie) {
		pdvLocal.setWorkCookie(workCookie);
		Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
	}

	public void addWorkCookieJson(TipoWorkCookie tipo, String valor) {
		JsonObject json = cookie();
		json.addProperty(chaveCookie(tipo), valor);
		setWorkCookie(DaldanorGson.getGson().toJson(json));
	}

	public void removeWorkCookieJson(TipoWorkCookie tipo) {
		JsonObject json = cookie();
		if (json.remove(chaveCookie(tipo)) != null) {
			setWorkCookie(DaldanorGson.getGson().toJson(json));
		}
	}

	public JsonElement getWorkCookieValor(TipoWorkCookie tipo) {
		JsonElement valor = cookie().get(chaveCookie(tipo));
		return valor == null || valor.isJsonNull() ? null : valor;
	}

	public String getWorkCookieValorString(TipoWorkCookie tipo) {
		JsonElement valor = getWorkCookieValor(tipo);
		return valor == null ? null : valor.getAsString();
	}

	public Integer getWorkCookieValorInt(TipoWorkCookie tipo) {
		String valor = getWorkCookieValorString(tipo);
		try {
			return valor == null ? null : Integer.valueOf(valor.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Boolean getWorkCookieValorBoolean(TipoWorkCookie tipo) {
		String valor = getWorkCookieValorString(tipo);
		return valor == null ? null : Boolean.valueOf(valor.trim());
	}

	// ---------------------------------------------------------------- movimento

	/**
	 * Aberturas de caixa deste PDV, da mais recente para a mais antiga, com operador e data. Com
	 * operador, só as dele; com apenasAbertos, só as que não tiveram fechamento do operador depois.
	 */
	public List<Tuple3<Usuario, PdvValor, Date>> listarAberturas(Usuario operador, boolean apenasAbertos) {
		List<Tuple3<Usuario, PdvValor, Date>> ret = new ArrayList<>();
		Set<Integer> fechados = new HashSet<>();
		int pdvId = getPdv().getId();
		for (PdvValor valor : Dao.getDaoMov(PdvValorDao.class).list("tipo in (" + PdvValorTipo.ABERTURA.getCodigo() + ", "
				+ PdvValorTipo.FECHAMENTOOPERADOR.getCodigo() + ") order by dataHora desc")) {
			Usuario op = valor.getOperador();
			if (valor.getPdv() == null || valor.getPdv().getId() != pdvId || op == null
					|| operador != null && !operador.getId().equals(op.getId())) {
				continue;
			}
			if (valor.getTipo() == PdvValorTipo.FECHAMENTOOPERADOR) {
				fechados.add(op.getId());
			} else if (!apenasAbertos || !fechados.contains(op.getId())) {
				ret.add(new Tuple3<>(op, valor, valor.getDataHora()));
			}
		}
		return ret;
	}

	public synchronized int getProximoCoo() {
		return ++coo;
	}

	/** Devolve o último COO usado, quando a venda que o tomou é descartada. */
	public synchronized void setCooAnterior() {
		coo--;
	}

	public int getNumeroNF() {
		return numeroNF;
	}

	public void setNumeroNF(int numeroNF) {
		this.numeroNF = numeroNF;
	}

	// ---------------------------------------------------------------- cadastro e configuração

	public int getCodigoLoja() {
		return PdvFabrica.getInstance().carregaConfigLocal().getCodigoLoja();
	}

	public int getCodigoPdv() {
		return PdvFabrica.getInstance().carregaConfigLocal().getCodigoPdv();
	}

	public Pdv getPdv() {
		return pdvLocal == null ? null : pdvLocal.getPdv();
	}

	public PdvLocal getPdvLocal() {
		return pdvLocal;
	}

	public void setPdvLocal(PdvLocal pdvLocal) {
		this.pdvLocal = pdvLocal;
	}

	public PdvTela getPdvTela() {
		return getPdv() == null ? null : Dao.getDao(PdvTelaDao.class).findByAttribute("pdvId", getPdv().getId());
	}

	public boolean isSelfCheckout() {
		return getPdv() != null && getPdv().getTipo() == PdvTipo.SELF_CHECKOUT;
	}

	public boolean isTerminalPagamento() {
		return getPdv() != null && getPdv().getTipo() == PdvTipo.TERMINAL_PAGAMENTO;
	}

	/** Self checkout que confere o peso das mercadorias numa balança. */
	public boolean isSelfComControle() {
		return isSelfCheckout() && balanca != null;
	}

	public boolean isSelfSemControle() {
		return isSelfCheckout() && balanca == null;
	}

	public boolean isLanchonete() {
		return getPdv() != null && getPdv().getTipo() == PdvTipo.LANCHONETE;
	}

	/** Sem teclado físico o PDV é operado pela tela sensível ao toque. */
	public boolean isPdvTouch() {
		return teclado == null;
	}

	public boolean isExecFechamento24HorasAutonomo() {
		return execFechamento24HorasAutonomo;
	}

	public void setExecFechamento24HorasAutonomo(boolean execFechamento24HorasAutonomo) {
		this.execFechamento24HorasAutonomo = execFechamento24HorasAutonomo;
	}

	public boolean isVerificaTempoInatividade() {
		return verificaTempoInatividade;
	}

	public void setVerificaTempoInatividade(boolean verificaTempoInatividade) {
		this.verificaTempoInatividade = verificaTempoInatividade;
	}

	// ---------------------------------------------------------------- entrada, controllers

	public synchronized EntradaDado getEntradaDado() {
		if (entradaDado == null) {
			entradaDado = new EntradaDado();
		}
		return entradaDado;
	}

	public BaseIO getBaseIO() {
		return BaseIO.getInstance();
	}

	public synchronized OperacoesPermitidas getOperacoesPermitidas() {
		if (operacoesPermitidas == null) {
			operacoesPermitidas = new OperacoesPermitidas();
			operacoesPermitidas.initialize();
		}
		return operacoesPermitidas;
	}

	/** O controller de workflow registrado ao ser criado (já durante a criação dos seus serviços). */
	public WorkFlowController getWorkFlowController() {
		return BaseController.workFlowController;
	}

	public WorkFlowSelfServiceBasico getWorkFlowSelfServiceBasico() {
		return workFlowSelfServiceBasico;
	}

	public void setWorkFlowSelfServiceBasico(WorkFlowSelfServiceBasico workFlowSelfServiceBasico) {
		this.workFlowSelfServiceBasico = workFlowSelfServiceBasico;
	}

	public String getUltimaMsg() {
		return ultimaMsg;
	}

	public void setUltimaMsg(String ultimaMsg) {
		this.ultimaMsg = ultimaMsg;
	}

	// ---------------------------------------------------------------- dispositivos

	public DispositivoImpressao getDispositivoImpressao() {
		return dispositivoImpressao;
	}

	/** Troca a impressora em uso (setor de impressão, captura do cupom). */
	public void setDispositivoImpressao(DispositivoImpressao dispositivoImpressao) {
		this.dispositivoImpressao = dispositivoImpressao;
	}

	public List<DispositivoImpressao> getDispositivosImpressao() {
		return dispositivosImpressao;
	}

	public DaldanorGaveta getGaveta() {
		return gaveta;
	}

	public DaldanorTeclado getTeclado() {
		return teclado;
	}

	public DaldanorLeitor getLeitor() {
		return leitor;
	}

	public DaldanorEsteira getEsteiraSelf() {
		return esteira;
	}

	public DaldanorBiometria getBiometria() {
		return biometria;
	}

	public Dispositivo getBalanca() {
		return balanca;
	}

	/** A balança do self checkout, onde o cliente deposita o que registrou. */
	public Dispositivo getBalancaSelf() {
		return isSelfCheckout() ? balanca : null;
	}

	public DaldanorPosteSinalizacao getPosteSinalizacao() {
		return posteSinalizacao;
	}

	public SATDaldanor getSatDaldanor() {
		return satDaldanor;
	}

	public NFDaldanor getNfDaldanor() {
		return nfDaldanor;
	}
}
