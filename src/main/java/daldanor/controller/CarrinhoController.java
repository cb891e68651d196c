/*
 * Runs the life of a sale at the point-of-sale terminal. It opens a Venda on the first registered
 * item, registers, changes and cancels items and payment entries, applies discounts, surcharges
 * and seller commission, and closes or cancels the sale through the SAT or NFC-e fiscal device.
 * The current sale lives in vendaAtual and is mirrored as the active sale in pdvLocal; most
 * operations change the entities in memory, persist them through the DAOs and then refresh tela.
 * Operations that need a supervisor first obtain a Liberacao, attach it to the item, sale or
 * payment entry, and drop unsaved ones in finally blocks. initialize must run first, because it
 * binds the DAOs, limits and services every other method reads. Validation returns a MsgErro
 * rather than throwing, and callers loop on solicitaLiberacoesItem so a released limit can be
 * retried.
 */
package daldanor.controller;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.daos.ClienteDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.CredenciadoraTEFDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.SetorImpressaoDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.daos.VendaPedidoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Cliente;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.CredenciadoraTEF;
import daldanor.entidades.CsosnIcms;
import daldanor.entidades.CstIcms;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Elemento;
import daldanor.entidades.ElementoTipo;
import daldanor.entidades.EtiquetaTipo;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvOpcoesFinalizacaoVenda;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoItem;
import daldanor.entidades.PedidoSituacao;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.TipoSolicitacaoRG;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioGrupo;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaPedido;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.integracao.voltesempre.VolteSempreService;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.pdv.workflow.WorkFlowSelfServiceEsteira;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.ContraValeService;
import daldanor.service.CrmService;
import daldanor.service.CupomPromocionalService;
import daldanor.service.EmailService;
import daldanor.service.EntregaDomicilioService;
import daldanor.service.SetorImpressaoService;
import daldanor.service.TributoItemService;
import daldanor.service.VendaService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;
import daldanor.vasilhame.VasilhameService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Handles the start-up configuration of the sale cart and the core sale
 * operations: starting, changing and removing a sale, releasing approvals
 * for items, sales and payment methods, and opening the cash drawer.
 *
 * Drives the current sale at the PDV: adds and changes items, applies discounts, surcharges and
 * commission, and checks the configured limits.
 *
 * Controller principal na venda. Aqui acontecem as funções principais da venda.
 */
public class CarrinhoController extends BaseController implements Initializable {
	/**
	 * Sale being worked on, or null between sales. initialize loads it from pdvLocal, so a sale
	 * that pdvLocal still marks as active is resumed. limpaCamposVendaAtual and the successful
	 * branch of cancelaVenda set it back to null. Nearly every operation dereferences it, so
	 * operations meant to run without a sale check it first.
	 */
	protected Venda vendaAtual;
	private PdvLocal pdvLocal;
	private VendaDao vendaDao;
	private VendaItemDao vendaItemDao;
	private PdvLocalDao pdvLocalDao;
	private Loja loja;

	/**
	 * Fiscal record created together with the sale in iniciaVenda. The NFC-e branches of
	 * canceladoRegistroFiscal and verificaVendaPaga later reassign it to the sale's record that is
	 * still ABERTA, so that the next note number can be written into that record.
	 */
	private VendaSATNFCe vendaSATNFCe;
	private VendaSATNFCeDao vendaSATNFCeDao;

	private ClienteDao clienteDao;

	private PromocaoService promocaoService;
	private VendaService vendaService;
	private VasilhameService vasilhameService;



	/**
	 * Per-item value limit. initialize caps it at 10000, and validaVendaItem refuses any item
	 * above 10000 even when a LIBERA_VALOR_MAXIMO_ITEM release exists; 0 or less disables the
	 * configurable part of the check.
	 */
	private double configValorMaximoItem;
	private double configValorMaximoCupom;
	private double configValorMinimoCupom;
	/**
	 * Maximum number of live items in one cupom; 0 or less disables the check in insereItem.
	 * initialize lowers it to 500 when the PDV has a SAT device.
	 */
	private int configNumeroMaximoDeItensNoCupom;
	private boolean configVendedorObrigatorio;
	private boolean configRevenderUltimoItem;

	@SuppressWarnings("unused")
	public enum EntradaPadrao {
		MERCADORIA, PEDIDO
	}

	// quantidade informada no prompt principal.
	private double qtdeInformada = 1.0;

	// configs de módulo
	private int configQtdeDigitosBalanca;
	/**
	 * Scale label type code passed to every CodigoGS1 decoding and to EtiquetaTipo.fromCodigo. The
	 * value 1 makes registraItem multiply the quantity of weight labels of non-fractional scale
	 * goods by 1000.
	 */
	private int configGetiquetaTipoBalanca;
	private boolean configPermiteMercadoriaVencida;
	/**
	 * Weight above which validaVendaItem refuses a scale item unless the item holds a
	 * LIBERA_PROD_PES_FORA release.
	 */
	private double configPesoMaximo;
	private boolean configSolicitaClienteLoja;
	@SuppressWarnings("unused")
	private boolean configRegistraCaixaEmUnidade;
	/**
	 * Net sale value from which verificaValorIdentificaCliente requires a CPF/CNPJ on the note; 0
	 * or less disables the requirement.
	 */
	private double configValorObrigaIdentificacao;

	private boolean configSolicitaDadosCancCupom;
	// configs de módulo
	private boolean configProibeDescValorSubtotal;
	private boolean configConfirmacaoPesquisaPedido;
	private boolean configAplicaPromocaoTotalizacao;
	@SuppressWarnings("unused")
	private boolean configExibeDialogoFinalizadora;
	private boolean configSolicitaDataCliente;

	/**
	 * True when the current input packet came from the BALANCA key. registraItem then reads the
	 * weight from the scale for scale goods and refuses goods that are not sold by weight.
	 */
	private boolean teclaBalanca;
	private Mercadoria mercadoriaAtual;
	/**
	 * Parent composition goods while its children are being registered. registraItem sets it
	 * before carregaItemComposicao and clears it in a finally block, and child items store it as
	 * their composed goods.
	 */
	private Mercadoria mercadoriaComposicaoAtual;
	//indica a mercadoria sendo solicitada para quantidade composta
	private String mercadoriaCodigoComposicaoAtual;

	// Atributos do pedido
		private Pedido pedido;

	@SuppressWarnings("unused")
	private EntradaPadrao entradaPadrao;

	// Atributo que indica se o item foi solicitado pelo código de barras.
	private boolean itemSolicitadoPeloCodigoBarras;

	//flag que informa se encontra na operação de registrar mercadoria composta (filho)
	//true se a chamada para registraItem foi feita pelo resgistraItemVasilhame
	private boolean registrandoFilho;
	/**
	 * Set in initialize from the parking service configuration; when false
	 * solicitaLiberacaoEstacionamento returns without asking anything.
	 */
	private boolean temServicoEstacionamento;
	/**
	 * True only when a CUPOM_VERDE service configuration exists and is active; it gates sending,
	 * offering and cancelling receipts through CupomVerdeService.
	 */
	private boolean temServicoCupomVerde;
	/**
	 * Goods to offer after an item is registered. preencheMercadoriaSugerida loads it and
	 * registraMercadoriaSugerida offers it once and clears it in its finally block.
	 */
	protected Mercadoria mercadoriaSugerida;

	//VARIAVEIS DISPOSITIVO SAT
	private final double valorMaximoCupomNfceSat = 10000;

	@SuppressWarnings("unused")
	private boolean cancelamentoPorInatividade;
	/**
	 * Set per sale in abreVenda from the CPF consultation. When true, processaCupomVerde sends the
	 * sale with cpfCupomVerde without asking the customer.
	 */
	private boolean sempreVerde;
	private String cpfCupomVerde;
	/**
	 * First SAT or NF device of the PDV, or null. It chooses the SAT or NFC-e branch in
	 * encerraVenda, canceladoRegistroFiscal and verificaVendaPaga; with null, encerraVenda refuses
	 * to issue.
	 */
	private PdvDispositivo dispositivoFiscal;
	private TributoItemService tributoItemService;

	/**
	 * True only while the description search runs after a quantity prefix, so
	 * pacoteRegistroDadosItem passes qtdeInformada instead of 0 for the item picked there.
	 */
	private boolean multiplicandoItem;

	/**
	 * Protected no-argument constructor; all state is set in initialize, which must run before any
	 * operation.
	 */
	protected CarrinhoController() {}

	/**
	 * Reads and caches every configuration the controller uses and binds the DAOs and services.
	 * Fields set here are not read again elsewhere, so a configuration change takes effect only
	 * after another initialize. It also restores the active sale from pdvLocal and picks the
	 * fiscal device used for issuing.
	 */
	@Override
	public void initialize() {
		opPermitidas = pdvDaldanor.getOperacoesPermitidas();
		pdvLocal = pdvDaldanor.getPdvLocal();
		vendaDao = Dao.getDaoMov(VendaDao.class);
		vendaSATNFCeDao = Dao.getDaoMov(VendaSATNFCeDao.class);
		vendaItemDao = Dao.getDaoMov(VendaItemDao.class);
		pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
		clienteDao = Dao.getDao(ClienteDao.class);

		pdvDaldanor.getEntradaDado().setTempoInatividade(configService.asInt(Configs.GER_TEMPO_INATIVIDADE));
		pdvDaldanor.getEntradaDado().setTempoMaxInatividadeSelf(configService.asInt(Configs.SELF_TEMPO_MAXIMO_INATIVIDADE));

		configValorMaximoItem = configService.asDouble(Configs.GER_VALOR_MAXIMO_ITEM);
		// Caps the configured item limit at 10000 whatever the configuration says: a configured
		// 25000 becomes 10000, a configured 800 stays 800.
		configValorMaximoItem = configValorMaximoItem > 10000
								? 10000
								: configValorMaximoItem;
		configValorMaximoCupom = configService.asDouble(Configs.GER_VALOR_MAXIMO_CUPOM);
		configValorMaximoCupom = configValorMaximoCupom > 10000
								? 10000
								: configValorMaximoCupom;
		configValorMinimoCupom = configService.asDouble(Configs.GER_VALOR_MINIMO_CUPOM);
		configPesoMaximo = configService.asDouble(Configs.BAL_PESO_MAXIMO);

		configVendedorObrigatorio = configService.asBoolean(Configs.GER_IDENTIFICA_VENDEDOR);
		configRevenderUltimoItem = configService.asBoolean(Configs.PER_REVENDER_ULTIMO_ITEM);

		configNumeroMaximoDeItensNoCupom = configService.asInt(Configs.GER_LIMITE_ITENS);
		// Only with a SAT device is the item count capped at 500; without one, any configured
		// value stands.
		if (configNumeroMaximoDeItensNoCupom > 500 && pdvDaldanor.getSatDaldanor() != null) {
			configNumeroMaximoDeItensNoCupom = 500;
		}
		
		configQtdeDigitosBalanca = configService.asInt(Configs.BAL_NUMERO_DIGITOS);
		configGetiquetaTipoBalanca = configService.asInt(Configs.BAL_TIPO_ETIQUETA);
		configPermiteMercadoriaVencida = configService.asBoolean(Configs.PER_VENDA_MERC_VENCIDA);
		configSolicitaClienteLoja = configService.asBoolean(Configs.GER_SOLICITA_CLIENTE_LOJA);
		configRegistraCaixaEmUnidade = configService.asBoolean(Configs.GER_REGISTRA_CAIXA_EM_UNIDADE);

		configValorObrigaIdentificacao = configService.asDouble(Configs.NFP_VALOR_OBRIGA_IDENTIFICACAO);
		configSolicitaDadosCancCupom = configService.asBoolean(Configs.GER_SOLICITA_DADOS_CANC_CUPOM);
		configProibeDescValorSubtotal = configService.asBoolean(Configs.DES_PROIBE_DESC_VALOR_SUBTOTAL);
		configConfirmacaoPesquisaPedido = configService.asBoolean(Configs.GER_SOLICITA_CONFIRMACAO_PESQUISA_PEDIDO);
		configAplicaPromocaoTotalizacao = configService.asBoolean(Configs.GER_PAK_APLICA_TOTALIZACAO);
		// Also forced on for mobile PDVs that are not touch. pacoteRegistroFinalizadora uses it to
		// open the payment method dialog on an empty entry instead of waiting for other input.
		configExibeDialogoFinalizadora = configService.asBoolean(Configs.GER_DIALOGO_FINALIZADORA)
										 || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch());

		configSolicitaDataCliente = configService.asBoolean(Configs.GER_SOLICITA_DATA_MERCADORIA_MAIOR_IDADE);

		// Resumes the sale that pdvLocal still holds as active, or null when none is open.
		vendaAtual = pdvLocal.getVendaAtiva();

		promocaoService = PromocaoService.getInstance();

		vendaService = VendaService.getInstance();

		loja = pdvDaldanor.getPdv().getLoja();


		vasilhameService = VasilhameService.getInstance();

		// Payment terminals default to order entry, every other PDV to goods entry;
		// getEntradaPadrao exposes the choice.
		if(pdvDaldanor.isTerminalPagamento()) {
			this.entradaPadrao = EntradaPadrao.PEDIDO;
		} else {
			this.entradaPadrao = EntradaPadrao.MERCADORIA;
		}
		temServicoEstacionamento = ConfigService.getInstance().buscaConfigServicoEstacionamento(pdvDaldanor.getPdv()) != null;
		ConfigServico servicoCupom = ConfigService.getInstance().buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.CUPOM_VERDE);
		// The service must both exist and be active; an inactive configuration counts as no
		// service.
		temServicoCupomVerde = servicoCupom != null && servicoCupom.isAtivo();
		if(temServicoCupomVerde) {
			CupomVerdeService.get(pdvDaldanor.getPdv());
		}
		// The lambda maps each device to itself when its type is SAT or NF and to null otherwise,
		// so dispositivoFiscal stays null when the PDV has neither.
		dispositivoFiscal = Utils.forAndFind(pdvDaldanor.getPdv().getDispositivos(), disp -> {
			return disp.getTipo().equals(PdvDispositivoTipo.SAT)
					|| disp.getTipo().equals(PdvDispositivoTipo.NF)?
							disp	: null;
		});
		tributoItemService = new TributoItemService(pdvDaldanor.getPdv());
	}

	//VENDA.
	private void verificaPdv() {
		// caixa tem que estar aberto
		if (!pdvDaldanor.contemStatus(PdvStatus.CAIXA_ABERTO))
			msgErro("Não é possível efetuar a venda ");
		return;
	}

	/**
	 * Asks for a release of operacao, references it to the item id and replaces any earlier
	 * release for the same operation, so each item holds at most one per operation. Returns the
	 * releasing user, or null when the release is refused; msg, when given, is shown as an error
	 * before asking.
	 */
	private Usuario liberaItem(VendaItem item, Operacao operacao, String msg) {
		if (msg != null) {
			msgErro(msg);
		}
		Liberacao lib = solicitaLiberacao(operacao);
		if (lib == null) return null;
		lib.setReferenciaId(item.getId());
		if (item.getLiberacao(operacao) != null) {
			item.getLiberacoes().remove(item.getLiberacao(operacao));

		}
		item.getLiberacoes().add(lib);
		return lib.getLiberador();
	}

	private Usuario liberaItem(VendaItem item, Operacao operacao) {
		return liberaItem(item, operacao, null);
	}

	/**
	 * Sale counterpart of liberaItem. The release is attached to the sale, replacing an earlier
	 * one of the same operation, only when adicionaLiberacao is true; otherwise the caller just
	 * gets the Liberacao to use its liberador without storing it on the sale.
	 */
	private Liberacao liberaVenda(Venda venda, Operacao operacao, boolean adicionaLiberacao) {
		Liberacao lib = solicitaLiberacao(operacao);
		if (lib == null) return null;

		lib.setReferenciaId(venda.getId());
		if(adicionaLiberacao) {
			if (venda.getLiberacao(operacao) != null) {
				venda.getLiberacoes().remove(venda.getLiberacao(operacao));
			}
			venda.getLiberacoes().add(lib);
		}
		return lib;
	}

	private Liberacao liberaVenda(Venda venda, Operacao operacao) {
		return liberaVenda(venda, operacao, false);
	}

	/**
	 * Payment entry counterpart of liberaItem: the release is referenced to the FinalizadoraValor
	 * id and replaces an earlier release of the same operation.
	 */
	private Usuario liberaFinalizadora(FinalizadoraValor fv, Operacao operacao) {
		Liberacao lib = solicitaLiberacao(operacao);
		if (lib == null) return null;

		lib.setReferenciaId(fv.getId());
		if (fv.getLiberacao(operacao) != null) {
			fv.getLiberacoes().remove(fv.getLiberacao(operacao));

		}
		fv.getLiberacoes().add(lib);
		return lib.getLiberador();
	}


	/**
	 * Creates and persists a new ABERTA sale with its first fiscal record, marks it active in
	 * pdvLocal and moves the PDV into CUPOM_ABERTO and then REGISTRANDO_ITEM. The sale is inserted
	 * before the VendaSATNFCe that references it, and pdvLocal is saved only after both exist.
	 * dado18, when present, carries the RG and birth date gathered by the age check before the
	 * sale was opened.
	 */
	private Venda iniciaVenda(Usuario vendedor, String cpfCnpj, String cpfCnpjCliente, String nome, TabelaPreco tabelaPreco, final PacoteDados18 dado18, String transacaoId) {
		vendaAtual = Venda.newVenda();

		if (dado18 != null) {
			vendaAtual.setRgCliente(dado18.getRg());
			vendaAtual.setDataNascimentoCliente(dado18.getDataNascimento());
		}
		verificaPdv();
		vendaAtual.setSituacao(VendaSituacao.ABERTA);
		vendaAtual.setPdv(pdvDaldanor.getPdv());
		vendaAtual.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
		vendaAtual.setDataHora(new Date());
		vendaAtual.setVendedor(vendedor);
		vendaAtual.setCpfCnpj(cpfCnpj);
		vendaAtual.setCpfCnpjCliente(cpfCnpjCliente);
		vendaAtual.setNome(nome);
		// Stores the CRM transaction id inside the complementary data under the key transactionId,
		// so later CRM calls can find it on the sale.
		vendaAtual.setDadosComplementar(CrmUtil.trataDadosComplementares(vendaAtual.getDadosComplementar(), "transactionId", transacaoId));
		vendaAtual.setTabelaPreco(tabelaPreco);
		// Takes the next COO from the PDV. When such a sale is removed again, doRegistraItem and
		// cancelaVenda call pdvDaldanor.setCooAnterior.
		vendaAtual.setCoo(pdvDaldanor.getProximoCoo());
		vendaDao.insert(vendaAtual);
		pdvLocal.setVendaAtiva(vendaAtual);
		pdvDaldanor.adicionaStatus(PdvStatus.CUPOM_ABERTO);

		// Every sale starts with one fiscal record mirroring its situation; encerraVenda and
		// canceladoRegistroFiscal later read these records to decide whether a document was
		// already issued and must be closed rather than issued again.
		vendaSATNFCe = new VendaSATNFCe();
		vendaSATNFCe.setVenda(vendaAtual);
		vendaSATNFCe.setSituacao(vendaAtual.getSituacao());
		vendaSATNFCeDao.insert(vendaSATNFCe);
		vendaAtual.getSatNFCe().add(vendaSATNFCe);

		pdvLocalDao.update(pdvLocal);
		pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_ITEM);
		// Tells the promotion service that a new sale has started, after the sale and its record
		// exist.
		promocaoService.iniciaVenda();
		return vendaAtual;
	}

	// Persiste as alterações da venda aberta e suas liberações.
	private void alteraVenda() {
		// Only ABERTA sales are written; any other situation shows an error and skips both the
		// update and the releases.
		if (vendaAtual.getSituacao() != VendaSituacao.ABERTA) {
			msgErro("Não é possível alterar uma venda " + vendaAtual.getSituacao().toString());
			return;
		}
		vendaDao.update(vendaAtual);

		// Releases are persisted with the sale id and the PDV id as their references; an empty
		// list skips the call.
		if (!vendaAtual.getLiberacoes().isEmpty())
			liberacaoDao.persiteLiberacoes(vendaAtual.getLiberacoes(), vendaAtual.getId(), vendaAtual.getPdv().getId());
	}


	// Remove a venda informada ou, se nula, a venda atual
	private void removeVenda(Venda venda) {
		// null means the current sale. pdvLocal loses its active sale even when nothing was
		// deleted, but pdvLocal itself is not saved here.
		Venda venda2 = venda == null ? vendaAtual : venda;
		if (venda2 != null) {
			vendaDao.delete(venda2);
		}
		pdvLocal.setVendaAtiva(null);
	}

	/**
	 * Opens the drawer at most once, as soon as one payment entry's Finalizadora is marked to open
	 * it, and does nothing when the PDV has no drawer.
	 */
	private void abreGaveta() {
		if (pdvDaldanor.getGaveta() == null) return;
		for (FinalizadoraValor f : vendaAtual.getFinalizadoras()){
			if (f.getFinalizadora().isAbreGaveta()) {
				pdvDaldanor.getGaveta().abre();
				return;
			}
		}
	}

	/**
	 * Closes the current sale. cfeEmitido is an already obtained fiscal return: it is cast to
	 * DaldanorSat.RetornoSAT on the SAT path and to DaldanorNF on the NFC-e path. When it is null, the
	 * 24-hour check runs first and a failure ends without changes. Every early return leaves the
	 * sale unclosed and skips preparaNovaVenda.
	 */
	public void encerraVenda(Object cfeEmitido) {
		if (vendaAtual == null) {
			throw new ApplicationException("Venda atual não definida.");
		}

		if (cfeEmitido == null && !valida24Horas()) {
			return;
		}

		// Marks exchange vouchers as used before any fiscal step, so this happens even when a
		// later check returns early.
		ContraValeService.getInstance().marcaContraValeUtilizado(vendaAtual);

		atualizaTrocoUltimaFinalizadora(vendaAtual);

		try {
			// Workflow hook before closing; unlike REGISTRO_ITEM_ANTES in insereItem, its result
			// is not checked here.
			notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES);

			String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
			String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();
			// Asks for the note's CPF/CNPJ at closing only when neither the pdvLocal context nor
			// the sale has one and NFP_SOLICITAR_AUTO_CLIENTE is 3; abreVenda handles the value 2
			// when the sale opens.
			if (cpfCnpjNota == null && StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj())) {
				boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 3;
				if (pedeClienteNota) {
					cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
					// A CNPJ whose first 8 digits appear in the store's CNPJ ends the close with
					// an error; an empty answer passes and leaves the sale's CPF/CNPJ unchanged.
					if (!validaCnpjClienteNota(cpfCnpjNota)) {
						msgErro("Deverá ser informado outro CNPJ.");
						return;
					}
					if (!StringUtil.nullOrEmpty(cpfCnpjNota)) {
						vendaAtual.setCpfCnpj(cpfCnpjNota);
					}
				}
			}

			mostraMsgProcessandoDisplay("Aguarde, encerrando o cupom...");

			validaVenda();

			// Stamps the current PDV and operator, so a sale resumed after an operator change is
			// closed under the operator now active.
			vendaAtual.setPdv(pdvDaldanor.getPdv());
			vendaAtual.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());

			boolean retFiscal = true;
			tela.atualizaFinalizacao(vendaAtual);
			tela.atualizaItens(vendaAtual);

			abreGaveta();

			// Renumbers live items and payment entries 1..n and sets cancelled ones to 0, then
			// recalculates taxes and commission, before the fiscal document is built from them.
			reincrementaNumItem(vendaAtual);
			recalculaTributos();

			// When a card payment exists but no acquirer is set, each paid, non-cancelled TEF
			// entry gets one taken from its Finalizadora type.
			if (vendaAtual.temFinalizadoraCartao() && !vendaAtual.temCredenciadoraTEF()) {
				for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
					if (!finalizadora.isCancelado()
							&& finalizadora.getFinalizadora().isUtilizaTEF()
							&& finalizadora.isPago()
					) {
						finalizadora.setCredenciadoraTEF(finalizadora.getFinalizadora().getTipo());
					}
				}
			}

			// Without a SAT or NF device nothing is issued and the sale stays open.
			if (dispositivoFiscal == null) {
				msgErro("Ambiente fiscal, não configurado");
				return;
			}

			if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
				DaldanorLogger.info("Emissão cupom por sat");

				boolean emitirCupom = true;
				// Checks the sale's fiscal records in order. A FECHADA record while the sale is
				// still ABERTA copies the record's situation to the sale. emitirCupom is
				// overwritten on each pass, so only the last record decides whether a new document
				// is issued.
				for (VendaSATNFCe sat : vendaAtual.getSatNFCe()) {
					if (sat.getSituacao().equivalente(VendaSituacao.FECHADA)
							&& vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
						vendaAtual.setSituacao(sat.getSituacao());
					}
					emitirCupom = !sat.getSituacao().equivalente(VendaSituacao.FECHADA);
				}

				if (emitirCupom) {

					mostraMsgProcessandoDisplay("Aguarde a emissão do S@T...");

					// For card payments each entry must carry the SAT acquirer code document. The
					// acquirer is looked up by the CNPJ stored in the entry, and its SAT code is
					// used, or 999 when no acquirer or code is found. A missing document is
					// created and inserted; an existing empty one is filled and updated.
					if (vendaAtual.temFinalizadoraCartao()) {
						for (FinalizadoraValor valor : vendaAtual.getFinalizadoras()) {
							String cnpjCred = valor.getDocumentoString(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE);
							FinalizadoraValorDoc codSatCred = valor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
							// The CNPJ goes through literalSql before it is placed inside the
							// quoted filter text.
							CredenciadoraTEF cred = Dao.getDao(CredenciadoraTEFDao.class).firstResult("cnpj = '" + literalSql(cnpjCred) + "'");
							if (StringUtil.nullOrEmpty(cnpjCred) || codSatCred == null) {
								codSatCred = new FinalizadoraValorDoc();
								codSatCred.setFinalizadoraValor(valor);
								codSatCred.setDocTipo(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
								codSatCred.setValor((cred != null && !StringUtil.nullOrEmpty(cred.getCodigoSat())) ? cred.getCodigoSat() : "999");
								valor.getDocumentos().add(codSatCred);
								Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(codSatCred);
							} else if (StringUtil.nullOrEmpty(codSatCred.getValor())) {
								codSatCred.setValor((cred != null && !StringUtil.nullOrEmpty(cred.getCodigoSat())) ? cred.getCodigoSat() : "999");
								Dao.getDaoMov(FinalizadoraValorDocDao.class).update(codSatCred);
							}
						}
					}

					// cfeEmitido is null for a fresh issue, or the SAT return already obtained
					// that is to be recorded for this sale.
					retFiscal = vendaService.emitirSAT(vendaAtual, (DaldanorSat.RetornoSAT) cfeEmitido);
				} else {
					// Record already closed: success depends only on the sale having a CF-e
					// emission time.
					retFiscal = vendaAtual.getDataHoraEmissaoCFe() != null;
				}
			} else {
				DaldanorLogger.info("Emissão cupom por NFCe");

				boolean emitirCupom = true;

				VendaSATNFCe vendaSATNFCe = null;

				// The last fiscal record decides whether to issue and is the record that receives
				// the note number.
				for (VendaSATNFCe nf : vendaAtual.getSatNFCe()) {
					emitirCupom = !nf.getSituacao().equivalente(VendaSituacao.FECHADA);
					vendaSATNFCe = nf;
				}

				if (emitirCupom) {

					mostraMsgProcessandoDisplay("Aguarde a emissão da NFC-e...");

					// Takes the next note number when the record has none or the PDV's counter is
					// ahead of the sale's: with getNumeroNF 120 the record gets 121.
					if (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()) {
						DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Número NF = " + pdvDaldanor.getNumeroNF());
						vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
					}

					// An NFC-e is not sent while a card payment has no acquirer; the error lists
					// the network and brand codes of each paid entry, one entry per line, and the
					// sale stays open.
					if (vendaAtual.temFinalizadoraCartao() && !vendaAtual.temCredenciadoraTEF()) {
						String msgCredenciadora = "";
						int aux = 0;
						for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
							if (finalizadora.isPago()) {
								aux++;
								msgCredenciadora += (aux > 1 ? "\n" : "")
										+ "Código Rede: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_REDE)
										+ " / Código Bandeira: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE);
							}
						}

						String txtNF = "Credenciadora TEF não encontrada = " + msgCredenciadora
								+ ", não foi possível enviar a NF";
						msgErro(txtNF);
						return;
					}


					retFiscal = vendaService.emitirNF(vendaAtual, (DaldanorNF) cfeEmitido);
				}

			}

			// Any fiscal failure leaves the sale open so that closing can be tried again.
			if (!retFiscal) {
				msgErro("Falha no módulo fiscal, Tentar novamente");
				return;
			}

			// The sale's date and time become the emission time of its closed fiscal record.
			VendaSATNFCe encerrada = vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA);
			if (encerrada != null) {
				vendaAtual.setDataHora(encerrada.getDataHoraEmissaoCFe());
			}

			// Verifica se existe finalização de cartão e se pelo menos um dos meios não foi liberado.
			DaldanorTefService tefService = DaldanorTefService.getInstance();
			// Pending TEF confirmations run only when TEF exists, the sale has a card payment and
			// at least one TEF entry lacks a LIBERA_VENDA_TEF release.
			if (tefService.temTef() && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef()) {
				display("Aguarde, confirmando cartões...");
				tefService.confirmaPendencias(vendaAtual);
			}

			// Only now is the sale FECHADA and persisted, followed by promotions, releases and the
			// upload to the server.
			vendaAtual.setSituacao(VendaSituacao.FECHADA);

			vendaDao.update(vendaAtual);
			promocaoService.persistePromocao(vendaAtual);

			persisteLiberacoes(vendaAtual);

			// Acabou, atualiza o status da venda no servidor
			vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);

			imprimeSaldoVasilhame(vendaAtual);

			notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, vendaAtual);
			// Delivery, receipt options and element printing run inside their own try, so a
			// failure there is only logged and the closing continues.
			try {
				EntregaDomicilioService.getInstance().informaCaixas();
				processaOpcaoFinalizacaoVenda();

				if (!Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vendaAtual))) {
					imprimeElementos(vendaAtual);
				}
			} catch (Exception e) {
				DaldanorLogger.error(e);
			}

			// Drops the loaded order so the next sale starts without it.
			pedido = null;

			notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, vendaAtual);

			// Consumes the blocked credit whose code is kept in the work cookie.
			if (temServicoVolteSempre) {
				consomeCreditoVolteSempre(true);
			}

			List<CupomPromocional> cuponsPromocionais = CupomPromocionalService.getInstance().buscaImpresssao(vendaAtual);
			// Each promotional coupon is printed getQuantidadeImpressao times, asking first when
			// it carries a message; the CRM customer is fetched once per printed copy.
			for (CupomPromocional cupom : cuponsPromocionais) {
				if (StringUtil.nullOrEmpty(cupom.getMensagemPossuiCupom()) || confirma(cupom.getMensagemPossuiCupom())) {
					for (int i = 0; i < cupom.getQuantidadeImpressao(); i++) {
						CrmConsultaClienteResposta cliente = getcliente();
						Impressoes.getInstance().imprimeCupomPromocional(cupom, vendaAtual, cliente);
					}
				}
			}

			// Shows pending messages, waits, clears the sale and runs the end-of-sale checks.
			preparaNovaVenda();
		} finally {
			// Closes the processing message on every path, early returns included.
			tela.fechaMensagemProcessando();
		}
	}

	/**
	 * Escapes text for a single-quoted SQL literal by doubling backslashes and single quotes:
	 * a'b\c becomes a''b\\c. null passes through unchanged.
	 */
	private static String literalSql(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Settles the credit code held in the VOLTE_SEMPRE_COD_BLOQUEIO work cookie through
	 * VolteSempreService: consumed when consome is true (closing), released otherwise
	 * (cancelling). The cookie is removed either way, so a second call does nothing.
	 */
	public void consomeCreditoVolteSempre(boolean consome) {
		JsonElement codigoCredito = pdvDaldanor.getWorkCookieValor(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);

		if (codigoCredito != null) {
			String codigo = codigoCredito.getAsString();
			if (consome) {
				VolteSempreService.get().consomeCredito(codigo);
			} else {
				VolteSempreService.get().desbloqueiaCredito(codigo);
			}
			pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);
		}
	}

	/**
	 * Prints a container voucher for each container group that still has a positive balance, only
	 * when an active INT_ERP_FRENTE service exists. Any error is logged so closing the sale
	 * continues.
	 */
	private void imprimeSaldoVasilhame(Venda venda) {
		try {
			ConfigServico config = Dao.getDao(ConfigServicoDao.class).firstResult(" tiposervico = " + TipoServico.INT_ERP_FRENTE.getCodigo() + " and ativo = 1");
			if (venda.getVasilhames() != null && config != null) {
				for (Map.Entry<Integer, Vasilhame> val : venda.getVasilhames().entrySet()) {
					boolean imprime = false;
					for (VasilhameItem i : val.getValue().getItens()) {
						if (i.getSaldo() > 0) {
							imprime = true;
							// Voucher id is the PDV code followed by the COO padded to 6 digits:
							// PDV 3 and COO 452 give 3000452.
							val.getValue().setId(Integer.valueOf(String.valueOf(venda.getPdv().getCodigo()) + StringUtil.lpad(String.valueOf(venda.getCoo()), '0', 6)));
							// The remaining balance becomes the printed quantity, with nothing
							// marked as used.
							i.setQtde(i.getSaldo());
							i.setQtdeUtilizada(0);
						}
					}
					if (imprime) {
						vasilhameService.imprimeVasilhame(val.getValue());
						imprime = false;
					}
				}
			}
		} catch (Exception e) {
			DaldanorLogger.error("Erro ao imprimir saldo vasilhame", e);
		}
	}

	/**
	 * Delivers the receipt according to the PDV's finalisation option. With an active CUPOM_VERDE
	 * service and an option other than OPCOES, the service is tried first; a successful send
	 * replaces the e-mail or the printed receipt.
	 */
	private void processaOpcaoFinalizacaoVenda() {
		boolean processadoCupomVerde = false;
		PdvOpcoesFinalizacaoVenda tipoFinalizacao = pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda();

		boolean cupomDigital = Impressoes.isEnviaCupomDigital();
		boolean imprimeViasTef = Impressoes.isImprimeViasTef();

		// Cancelled sales are never sent to the CUPOM_VERDE service.
		if (temServicoCupomVerde && tipoFinalizacao != PdvOpcoesFinalizacaoVenda.OPCOES && !vendaAtual.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			processadoCupomVerde = processaCupomVerde(vendaAtual);
		}

		if (pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda() == PdvOpcoesFinalizacaoVenda.OPCOES) {
			processaListaOpcoes();
		} else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.EMAIL) {
			if (!processadoCupomVerde) {
				enviaEmail(vendaAtual);
			}
		} else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.IMPRESSAO) {
			// Prints the full receipt only when neither the service nor the digital receipt
			// covered it; otherwise TEF copies alone are reprinted when configured.
			if (!processadoCupomVerde && !cupomDigital) {
				imprimeCupom(vendaAtual);
			} else if (imprimeViasTef) {
				Impressoes.getInstance().reimpressaoTEF(vendaAtual);
			}
		}
	}

	/**
	 * Uses the on-screen panel when the layout created SYS_PAINEL_LISTA_OPCOES, otherwise the
	 * plain list dialog.
	 */
	public void processaListaOpcoes() {
		Venda venda = vendaAtual;
		if (!Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES.getDescricao())) {
			doProcessaListaOpcoes(venda);
		} else {
			doProcessaPainelOpcoes(venda);
		}
	}

	/**
	 * Builds the receipt choices from what is available and loops until a valid index is chosen,
	 * then runs the chosen delivery.
	 */
	private void doProcessaListaOpcoes(Venda venda) {
		String opImprimir = "Imprimir";
		String opEmail = "E-mail";
		String opCupomVerde = "Cupom Verde";

		boolean pdvConvencional = !pdvDaldanor.isSelfCheckout();

		List<String> lista = new ArrayList<>();

		// Only attended PDVs offer Nova Venda; it matches no branch below and simply ends the
		// dialog.
		if (pdvConvencional) {
			lista.add("Nova Venda");
		}

		boolean envioComErro;

		// E-mail is offered only when its mandatory settings validate; a UserException from the
		// validation hides the option.
		try {
			EmailService.getInstance().validaConfigsObrigatorias();
			envioComErro = EmailService.getInstance().isErroEnvio();

			opEmail = envioComErro ? opEmail + " (Com erro)" : opEmail;

			// A self-checkout hides a failing channel, while an attended PDV shows it with the
			// (Com erro) suffix.
			if (pdvConvencional || !envioComErro) {
				lista.add(opEmail);
			}
		} catch (UserException ignored) {
		}

		if (!pdvDaldanor.getDispositivosImpressao().isEmpty() && !Impressoes.isEnviaCupomDigital()) {
			boolean impressaoComErro = Impressoes.isImpressaoComErro();

			opImprimir = impressaoComErro ? opImprimir + " (Com erro)" : opImprimir;

			if (pdvConvencional || !impressaoComErro) {
				lista.add(opImprimir);
			}
		}
		// The CUPOM_VERDE option is offered unless the pdvLocal work cookie already holds a
		// qrCodeCupomVerde entry.
		if (temServicoCupomVerde && !venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			String cookiePdvLocal = pdvLocal.getWorkCookie();
			JsonObject json = DaldanorGson.getGson().fromJson(cookiePdvLocal, JsonObject.class);
			if (json == null || !json.has("qrCodeCupomVerde")) {
				lista.add(opCupomVerde);
			}
		}

		if(pdvDaldanor.isSelfCheckout()){
			lista.add("Não Receber");
		}

		while (true) {
			Integer ret = null;
			if (pdvDaldanor.isSelfCheckout()) {
				String msg = "";

				if (EmailService.getInstance().isErroEnvio()) {
					msg = "Envio de e-mail com erro.\n";
				}

				if (Impressoes.isImpressaoComErro()) {
					msg += "Impressão com erro.\n";
				}

				msg += "Como deseja receber o cupom?";

				// confirma numbers its choices from 1, so the result is shifted to a 0-based list
				// index.
				ret = confirma(msg, lista.toArray(new String[0]));
				ret--;
			} else {
				ret = solicitaOpcaoLista("Opções de finalização", lista);
			}

			// There is no way out of this loop without a valid choice; an out-of-range or null
			// answer asks again.
			if (ret == null || ret < 0 || ret >= lista.size()) {
				msgErro("Obrigatório selecionar uma opção");
				continue;
			}

			String opSel = lista.get(ret);

			// Matches with contains because the labels may carry the (Com erro) suffix.
			if (opSel.contains(opEmail)) {
				executaOpcaoEmail(venda);
			} else if (opSel.contains(opImprimir)) {
				imprimeCupom(venda);
			}else if(opSel.contains(opCupomVerde)){
				executaOpcaoCupomVerde(venda);
			}

			break;
		}
	}

	/**
	 * Panel variant: keys UM, DOIS and TRES print, e-mail or send to CUPOM_VERDE; ESC leaves
	 * without sending and any other input repeats. The client status is cleared on every exit.
	 */
	private void doProcessaPainelOpcoes(Venda venda) {
		try {
			pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES);

			while (true) {
				EntradaDado.Dado dado = leEntrada();

				Tecla tecla = Tecla.fromDescricao((String) dado.valor);

				if (tecla != null) {
					switch (tecla) {
						case UM:
							imprimeCupom(venda);
							return;
						case DOIS:
							executaOpcaoEmail(venda);
							return;
						case TRES:
							executaOpcaoCupomVerde(venda);
							return;
					}
				}

				if (dado.isEsc()) {
					return;
				}

				msgErro("Obrigatório selecionar uma opção");
			}
		} finally {
			pdvDaldanor.clearStatusCliente();
		}
	}

	/**
	 * Also prints pickup slips when GER_IMP_COMPROVANTE_PACOTE is on.
	 */
	private void executaOpcaoEmail(Venda venda) {
		enviaEmail(venda);

		if (ConfigService.getInstance().asBoolean(Configs.GER_IMP_COMPROVANTE_PACOTE)) {
			imprimeRetiradas();
		}
	}

	/**
	 * Prints the receipt when the send did not succeed and receipts are not digital; otherwise
	 * reprints TEF copies if configured.
	 */
	private void executaOpcaoCupomVerde(Venda venda){
		boolean cupomDigital = Impressoes.isEnviaCupomDigital();
		boolean imprimeViasTef = Impressoes.isImprimeViasTef();
		boolean processaCupomVerde = processaCupomVerde(venda);

		if (!processaCupomVerde && !cupomDigital) {
			imprimeCupom(venda);
		} else if (imprimeViasTef) {
			Impressoes.getInstance().reimpressaoTEF(vendaAtual);
		}
	}

	/**
	 * Returns true only when the sale was accepted by the service. Without the always-send flag
	 * the customer is asked: answer 1 picks a CPF among the sale's and the consulted ones, answer
	 * 3 declines and returns false, any other answer sends with cpfCupomVerde.
	 */
	private boolean processaCupomVerde(Venda venda) {
		boolean abandonar = false;
		String cpfEnvio = cpfCupomVerde;
		if (!sempreVerde) {
			int retCupomVerde = solicitaCupomVerde();
			if (retCupomVerde == 1) {
				// The set removes duplicates when the note, customer and consulted CPFs are equal.
				Set<String> cpfsNecessarios = new HashSet<>(Arrays.asList(venda.getCpfCnpj(), venda.getCpfCnpjCliente(),
						cpfEnvio));
				Tuple2<String, Boolean> ret = informaCpfDesejado(cpfsNecessarios, TipoServico.CUPOM_VERDE);
				cpfEnvio = ret.a;
				abandonar = ret.b;
			} else if (retCupomVerde == 3) {
				return false;
			}
		}
		if (!abandonar) {
			return enviaVendaCupomVerde(venda, cpfEnvio);
		}
		return false;
	}

	/**
	 * Sends the sale to CupomVerdeService and keeps the returned message and QR code in work
	 * cookies. A response saying the coupon is already registered counts as success. Returns false
	 * for a contingency NFC-e, for reduced printing outside e-mail mode, for a service error and
	 * for any exception, which is logged.
	 */
	private boolean enviaVendaCupomVerde(Venda venda, String cpfEnvio)
	{
		try
		{
	        mostraMsgProcessandoDisplay("Aguarde, enviando venda ao Cupom Verde...");
			
			CupomVerdeService cupomVerdeService = CupomVerdeService.getInstance();
			CupomVerdeResponse response = cupomVerdeService.enviaCupom(cpfEnvio, venda);
			String msgErro = response.getMsgErro();
			String msgCupomVerde = response.getMensagem();
			
			if(StringUtil.nullOrEmpty(msgErro) || msgErro.contains("Cupom já registrado"))
			{
				if(!StringUtil.nullOrEmpty(msgCupomVerde))
				{
					pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_MSG_CUPOM, msgCupomVerde);
					if(cupomVerdeService.informarMsgCupomVerdeTela()) mensagem("Cupom Verde", msgCupomVerde);
				}

				pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_QR_CODE, response.getQrCode());

				// The sale counts as SAT when flagged so or when it has no CF-e key.
				boolean isSAT = venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe());
				
				if(!isSAT)
				{
					// An NFC-e record still AGUARDANDO_ENVIO is reported as a contingency document
					// and the send counts as failed.
					VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO); //so captura se for NFC-e
					
					if(vndSatNfce != null)
					{
						msgErro("Cupom Verde", "Cupom emitido em contigência");
						return false;
					}    
				}    

				// Reduced printing is switched on and false returned, so the callers still print
				// the receipt, now in reduced form.
				if(!Utils.in(pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda(), PdvOpcoesFinalizacaoVenda.EMAIL) && response.isImpressaoReduzida())
				{                    
					Impressoes.setImpressaoReduzidaCupomVerde(true);
					return false;
				}    
				return true;
			}

			msgErro("Cupom Verde", "Falha no serviço do Cupom Verde");
		} 
		catch (Exception e){DaldanorLogger.error(e);}
		finally {tela.fechaMensagemProcessando();}
		
		return false;
	}

	/**
	 * Does nothing for a sale cancelled while open. When the CRM returned addresses and the
	 * operator accepts them, the only one is used or one is picked from a list; otherwise the
	 * operator types one, prefilled from the context. A failed send can be repeated by recursion,
	 * and the CRM address cookie is removed after each attempt.
	 */
	private void enviaEmail(Venda venda)
	{
		if(venda.isCanceladoAberto()) return;
		
		String email;
		String emails = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS); 
		
		if(!StringUtil.nullOrEmpty(emails) && confirma("O CRM retornou e-mail(s). Deseja utilizar?"))
		{
			JsonArray eml = DaldanorGson.getGson().fromJson(emails, JsonArray.class);
			List<String> listaEmails = new ArrayList<>();
			
			for (JsonElement e : eml)
				listaEmails.add(e.getAsString());

			email = null;
			
			if(listaEmails.size() == 1) email = listaEmails.get(0);
			else
			{
				Integer retorno = null;
				String msg = "Escolha um e-mail para envio do cupom";

				// Self-checkout uses confirma, numbered from 1, hence the -1.
				if(pdvDaldanor.isSelfCheckout()) retorno = confirma(msg, listaEmails.toArray(new String[]{})) - 1;
				else retorno = solicitaOpcaoLista(msg, listaEmails);

				// An invalid choice leaves email null, so nothing is sent.
				if(retorno == null || retorno < 0 || retorno >= listaEmails.size()) retorno = null; 
				else email = listaEmails.get(retorno);
			} 
		}
		else email = solicitaTexto("Informe o e-mail", TipoDado.EMAIL, pdvLocal.getCtxEmailCliente());

		if(email != null)
		{
			mostraMsgProcessandoDisplay("Aguarde, enviando e-mail...");
			try
			{
				EmailService.getInstance().geraCupom(email, venda);
				
				if(EmailService.getInstance().isErroEnvio())
				{
					int retEnvio = confirma("Problema no Envio de e-mail", "Repetir", "Cancelar");

					if(retEnvio == 1) // repete o envio do e-mail.
						enviaEmail(venda);
				}
				else mensagem("Envio de e-mail", "Envio de e-mail com sucesso:\n" + email);

				// With the finalisation options dialog configured, a failed send reopens the
				// receipt options.
				if(configService.asBoolean(Configs.GER_UTL_DIALOGO_OP_FINALIZACAO_PDV) && EmailService.getInstance().isErroEnvio())
					processaListaOpcoes();
			}
			finally
			{
				tela.fechaMensagemProcessando();
				pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
			}
		}
	}

	/**
	 * Printing errors are logged and shown but not rethrown, so the sale still finishes.
	 */
	private void imprimeCupom(Venda venda)
	{
		mostraMsgProcessandoDisplay("Aguarde, imprimindo o cupom...");

		try
		{
			Impressoes.getInstance().imprimirCupom(venda);
		}
		catch (Exception e)
		{
			DaldanorLogger.error(e);
			msgErro("Erro interno ao imprimir o cupom\n" + e.getMessage()); // avisa usuario da falha na impressao (porem, nao interrompe processo)
		}
		finally
		{
			tela.fechaMensagemProcessando();
		}
	}

	private void imprimeElementos(Venda venda)
	{
		imprimeElementos(venda, null);
	}

	/**
	 * Sends the sale's elements to the print sectors, looping while printing reports an error.
	 * With setores null the first pass uses every sector of the sale; with setores given, the
	 * operator picks sectors in a multi-choice dialog. Declining a retry or pressing ESC clears
	 * the error state and stops. A self-checkout with an open sale returns on the first error
	 * without asking.
	 */
	private void imprimeElementos(Venda venda, List<SetorImpressao> setores)
	{
		SetorImpressaoService service = SetorImpressaoService.getInstance();
		List<SetorImpressao> todosSetores = setores;

		do
		{
			if(Impressoes.isImpressaoComErro() && !Utils.nullOrEmpty(service.getSetoresComErro()))
			{
				// Restores the full set so the retry dialog offers every sector again.
				setores = todosSetores;
				
				if(vendaAtual != null && pdvDaldanor.isSelfCheckout()) return;
				
				if(!confirma("Erro ao realizar a impressão de um ou mais Setores de Impressões. Deseja tentar novamente?"))
				{
					Impressoes.setImpressaoComErro(false);
					service.limpaSetoresComErro();
					return;
				}
			}
			
			// First pass without a selection: all sectors of the sale, remembered as the full set.
			if(Utils.nullOrEmpty(setores))
			{
				setores = SetorImpressaoService.getSetoresImpressoes(venda);
				todosSetores = setores;
			}
			else
			{
				EntradaDado.Dado dado = solicitaMultiOpcaoDado("Selecione os Setores de Impressões", service.getOpcoesDlgSetores(setores));
				if(dado.isEntra() && !dado.asString().isEmpty())
					setores = Dao.getDao(SetorImpressaoDao.class).listByIds(dado.asString());
				if(dado.isEsc())
				{
					Impressoes.setImpressaoComErro(false);
					service.limpaSetoresComErro();
					return;
				}
			}
			
			if(Utils.nullOrEmpty(setores))
			{
				msgErro("Não foi encontrado nenhum Setor de Impressões para realizar a impressão dos Elementos da Venda");
				return;
			}    
			
			mostraMsgProcessandoDisplay("Aguarde, enviando dados para o preparo...");
			
			Impressoes.imprimirElementos(venda, setores);

			tela.fechaMensagemProcessando();
			
			// The error flag is cleared only when no sector failed, which ends the loop; otherwise
			// the retry question repeats.
			if(Utils.nullOrEmpty(service.getSetoresComErro()))
				Impressoes.setImpressaoComErro(false);
		}
		while(Impressoes.isImpressaoComErro());
	}

	private void imprimeRetiradas()
	{
		try 
		{
			Impressoes.getInstance().imprimirComprovanteRetirada(vendaAtual);
		}
		catch (Exception e) 
		{
			DaldanorLogger.error(e.getMessage());
			msgErro("Erro interno ao imprimir a retirada\n" + e.getMessage());
		}
	}

	/**
	 * Resets everything tied to the finished sale: the controller fields, the pdvLocal context and
	 * active sale (persisted), the screen, static print state and e-mail error flag, and returns
	 * the PDV status to CAIXA_ABERTO.
	 */
	public void limpaCamposVendaAtual()
	{
		vendaAtual = null;
		mercadoriaAtual = null;
		mercadoriaComposicaoAtual = null;
		cancelamentoPorInatividade = false;
		mercadoriaSugerida = null;
		pdvLocal.setUltimaSessaoSat(0);
		pdvLocal.setVendaAtiva(null);
		pdvLocal.limpaContexto();
		pdvLocalDao.update(pdvLocal);
		tela.limpaNotificacao();
		tela.limpaControlesVenda();
		Impressoes.retornaDefaultVariaviesEstaticas();
		EmailService.getInstance().setErroEnvio(false);
		EntregaDomicilioService.getInstance().limpaCtxEntregaDomicilio();
		pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
	}

	/**
	 * Cancels a sale. It checks the sale may be cancelled, cancels its fiscal record if one was
	 * sent, then either deletes the sale or marks it CANCELADA and uploads it, undoing TEF
	 * payments as needed. Clearing the current sale and the after-cancel event happen only once
	 * canceladoSucesso is set. Exceptions reprint TEF cancellation copies and are handed to
	 * trataErro.
	 */
	private void cancelaVenda(Usuario autorizador, Venda venda)
	{
		boolean canceladoSucesso = false;
		
		opPermitida(Operacao.CANCELA_VENDA, autorizador);
		
		boolean cupomCancelado = true;

		try
		{
			notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, vendaAtual);

			if(!vendaPodeSerCancelada(venda)) return;
			
			mostraMsgProcessandoDisplay("Aguarde, cancelando o cupom...");
			
			VendaSATNFCe vendaSat = venda.getUltimoEnviadoSefaz();

			abreGaveta();
			
			// Without a record from getUltimoEnviadoSefaz there is no fiscal step and
			// cupomCancelado stays true.
			if(vendaSat != null) cupomCancelado = canceladoRegistroFiscal(venda, vendaSat);

			if(cupomCancelado)
			{
				// Deleting is done only when configured and before a CF-e key exists; the TEF is
				// undone first unless already confirmed cancelled, and setCooAnterior is called
				// before the sale is removed.
				if(configService.asBoolean(Configs.GER_REMOVE_VENDA_CANCELAMENTO) && vendaAtual.getChaveCFe() == null)
				{
					if(!vendaAtual.isCanceladaConfirmada()) cancelaVendaTef(cupomCancelado);
					pdvDaldanor.setCooAnterior();
					removeVenda(vendaAtual);
				}
				else
				{
					if(vendaAtual != null)
					{
						if(!vendaAtual.getSituacao().equals(VendaSituacao.CANCELADA)) vendaAtual.setSituacao(VendaSituacao.CANCELADA);
						
						// With no record in a sent, waiting or contingency situation the COO moves
						// to cooCancelado and becomes 0; otherwise the cancellation takes the next
						// COO.
						if(!temRegistroEnvioSefaz()) 
						{
							vendaAtual.setCooCancelado(vendaAtual.getCoo());
							vendaAtual.setCoo(0);
						}
						else vendaAtual.setCooCancelado(pdvDaldanor.getProximoCoo());
						
						vendaDao.update(vendaAtual);
						vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);

						// The CUPOM_VERDE document is cancelled only for sales that were not
						// cancelled while open, and the blocked credit is released only for those
						// that were.
						if(temServicoCupomVerde && !venda.isCanceladoAberto()) CupomVerdeService.getInstance().cancelaCupom(vendaSat);

						if(temServicoVolteSempre && venda.isCanceladoAberto()) consomeCreditoVolteSempre(false);
						
						// A TEF cancellation changed the payment entries, so the sale is uploaded
						// again.
						if(cancelaVendaTef(cupomCancelado))
							vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
						
						// Inactivity cancellations skip the receipt delivery.
						if(!cancelamentoPorInatividade) processaOpcaoFinalizacaoVenda();
						
						persisteLiberacoes(venda);
					}
					ContraValeService.getInstance().desmarcaContraValeUtilizado(venda);
				}

				pedido = null; 
				canceladoSucesso = true;
			}
			else if(cancelaVendaTef(cupomCancelado)) reimprimeViasCancTef();
		}
		catch (Exception e) 
		{
			reimprimeViasCancTef();
			trataErro(e);
		}
		finally
		{
			// Cleanup runs only after success; with CUPOM_ABERTO the full reset runs, otherwise
			// only the static print state is reset.
			if(canceladoSucesso)
			{
				if(pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO))
				{
					limpaCamposVendaAtual();
					tela.limpaControlesVenda();
				}
				else Impressoes.retornaDefaultVariaviesEstaticas();
				
				vendaAtual = null;
				pdvLocal.setUltimaSessaoSat(0);
				Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
				notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, venda);
			}
			
			tela.fechaMensagemProcessando();
		}
	}

	/**
	 * Returns whether the fiscal side is cancelled. A closed record is cancelled through SAT or
	 * NFC-e. For a record not closed, when the device reports the document was issued the sale is
	 * closed through encerraVenda instead; otherwise the record is marked CANCELADA. That second
	 * branch always returns true.
	 */
	private boolean canceladoRegistroFiscal(Venda venda, VendaSATNFCe vendaSat)
	{
		boolean cupomCancelado = false;
		
		if(vendaSat.getSituacao().equivalente(VendaSituacao.FECHADA))
		{
			// SAT when the sale is flagged SAT, or when the key is a CFe key and the sale is still
			// open; && binds tighter than ||.
			boolean isSat = vendaSat.getVenda().isSat() ||
			                vendaSat.getChaveCFe().contains("CFe") && //é um xml de SAT
						    venda.getSituacao().equivalente(VendaSituacao.ABERTA); //e a venda esta aberta
			
			if(isSat)
			{
				mostraMsgProcessandoDisplay("Aguarde, cancelando o S@T...");
				
				vendaAtual = venda;
				
				Tuple2<Integer, DaldanorSat.RetornoSAT> analise = VendaService.getInstance().analisaUltimoFiscalSATEmitido(vendaAtual);
				// The last SAT return is passed only when the analysis code is 7000 or higher;
				// otherwise null.
				DaldanorSat.RetornoSAT ultimoFiscal = analise != null ? analise.a >= 7000 ? analise.b : null : null;
				
				cupomCancelado = vendaService.cancelarSAT(venda, ultimoFiscal);
			}
			else
			{
				mostraMsgProcessandoDisplay("Aguarde, cancelando o NFC-e...");
				
				DaldanorNF ultimoFiscalNF = null;
				
				if(vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null)
				{
				    ultimoFiscalNF = VendaService.getInstance().analisaUltimoFiscalNFEmitido(vendaAtual);
					VendaNF vendaNF = ultimoFiscalNF != null ? ultimoFiscalNF.getVendaNF() : null;
					// Keeps the last NF only when its situation is already CANCELADA.
					ultimoFiscalNF = ultimoFiscalNF != null && vendaNF != null && vendaNF.getSituacao() == VendaSituacaoNF.CANCELADA ? ultimoFiscalNF : null; 
				}
				
				// An issued NF on a sale still open is closed instead of cancelled, and
				// cupomCancelado stays false for the caller.
				if(ultimoFiscalNF != null && vendaAtual.getSituacao() == VendaSituacao.ABERTA) 
				{
					mensagemDialogo("O cupom já foi emitido, o mesmo será encerrado.");
					encerraVenda(ultimoFiscalNF);
				}
				else cupomCancelado = vendaService.emitirNF(venda, ultimoFiscalNF);
			}
		}
		else
		{
			if(vendaSat.getVenda().getChaveCFe() == null)
			{    
				// With no payment entries the record is cancelled without querying the device.
				if(vendaAtual.getFinalizadoras().isEmpty())
				{
					vendaSat.setSituacao(VendaSituacao.CANCELADA);
					vendaSATNFCeDao.update(vendaSat);
				}
				else
				{
					DaldanorSat.RetornoSAT ultimoFiscalSat = null;
					if(dispositivoFiscal != null)
					{
						DaldanorNF ultimoFiscalNF = null;

						if(dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT)
						{
							Tuple2<Integer, DaldanorSat.RetornoSAT> analise = vendaService.analisaUltimoFiscalSATEmitido(vendaAtual);
							// For records not yet closed the threshold is 6000, not 7000.
							ultimoFiscalSat = analise != null ? analise.a >= 6000 ? analise.b : null : null;
						}
						else
						{
							vendaSATNFCe = Utils.forAndFind(vendaAtual.getSatNFCe(), vndSat -> vndSat.getSituacao() == VendaSituacao.ABERTA ? vndSat : null);
							
							//atualização de numero nf
							if(vendaSATNFCe != null && (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()))
							{
								DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Número NF = " + pdvDaldanor.getNumeroNF());
								vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
							}
							
							ultimoFiscalNF = vendaService.analisaUltimoFiscalNFEmitido(vendaAtual);
							VendaNF vendaNF = ultimoFiscalNF != null ? ultimoFiscalNF.getVendaNF() : null;
							// Keeps the NF only when it is FECHADA or AGUARDANDO_ENVIO.
							ultimoFiscalNF = ultimoFiscalNF != null && vendaNF != null && (vendaNF.getSituacao() == VendaSituacaoNF.FECHADA || vendaNF.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) ? ultimoFiscalNF : null; 
						}
						
						// Nothing issued: cancel the record. Issued and not cancelled: close the
						// sale with that document. Already cancelled: only a message.
						if(ultimoFiscalSat == null && ultimoFiscalNF == null)
						{
							vendaSat.setSituacao(VendaSituacao.CANCELADA);
							vendaSATNFCeDao.update(vendaSat);
						}
						else if(!vendaSat.getSituacao().equivalente(VendaSituacao.CANCELADA))
						{
							mensagemDialogo("O cupom já foi emitido, o mesmo será encerrado.");
							encerraVenda(ultimoFiscalSat != null ? ultimoFiscalSat : ultimoFiscalNF);
						}
						else mensagemDialogo("O cupom já foi cancelado.");
					}
				}    
			}
			// Also reached when the sale already has a CF-e key, which leaves the record
			// untouched.
			cupomCancelado = true;
		}
		return cupomCancelado;
	}

	/**
	 * Refuses a null sale, an already cancelled one and a closed one past the time limit. An
	 * already cancelled sale also fires the after-cancel event and clears the current sale.
	 */
	private boolean vendaPodeSerCancelada(Venda venda)
	{
		if(venda == null)
		{
			msgErro("Venda não encontrada para cancelamento.");
			return false;
		}

		if(venda.getSituacao() == VendaSituacao.CANCELADA)
		{
			msgErro("Venda já está cancelada");
			notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, vendaAtual);
			limpaCamposVendaAtual();
			return false;
		}

		if(venda.getSituacao() == VendaSituacao.FECHADA)
		{
			int tempoCancelamento = ConfigService.getInstance().asInt(Configs.FIS_TEMPO_LIMITE_CANCELAMENTO);
			VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.FECHADA);

			// The limit in minutes applies only when positive: with 30, a sale issued 31 minutes
			// ago is refused.
			if(tempoCancelamento > 0 && DateUtils.minutsInterval(vndSatNfce.getDataHoraEmissaoCFe(), new Date()) > tempoCancelamento)
			{
				msgErro("Excedido o tempo limite de cancelamento da venda");
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs only for inactivity cancellations. Reprints the TEF cancellation copies of each payment
	 * entry, just the customer copy when imprimeApenasViaCliente is set, and uploads the sale once
	 * if anything was printed.
	 */
	private void reimprimeViasCancTef() 
	{
		if(!cancelamentoPorInatividade) return;
		
		boolean enviaServidor = false;
		
		for (FinalizadoraValor valor : vendaAtual.getFinalizadoras())
		{
			if(!valor.getViasCancTef().isEmpty())
			{
				if(imprimeApenasViaCliente) Impressoes.getInstance().reimpressaoTEF(valor.getViaCancelamento1());
				else for (String vias : valor.getViasCancTef()) Impressoes.getInstance().reimpressaoTEF(vias);
				
				if(!enviaServidor) enviaServidor = true;
			}
		}

		if(enviaServidor) vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
	}
	
	/**
	 * Undoes card payments when the sale has TEF entries without a LIBERA_VENDA_TEF release,
	 * either after a fiscal cancel or with the operator's confirmation. Returns true only when
	 * cancelaTEF completed; errors are shown and logged and give false.
	 */
	private boolean cancelaVendaTef(boolean cupomFiscalCancelado)
	{
		if(vendaAtual != null && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef() && (cupomFiscalCancelado || confirma("Cancelamento fiscal não ocorrido, deseja mesmo assim cancelar o tef?")))
		{
			boolean voltarCoo = false;
			
			try 
			{
				// A sale whose COO moved to cooCancelado gets it back for cancelaTEF, and the
				// finally block sets it to 0 again.
				if(vendaAtual.getCoo() == 0)
				{
					vendaAtual.setCoo(vendaAtual.getCooCancelado());
					voltarCoo = true;
				}
				
				cancelaTEF(vendaAtual);
				return true;
			}
			catch (Exception e)
			{
				String msg = !StringUtil.nullOrEmpty(e.getMessage()) ? "\n" + e.getMessage() : "";
				msgErro("Erro no cancelamento do TEF " + msg);
				DaldanorLogger.error(e);
			}
			finally
			{
				if(voltarCoo) 
				{
					vendaAtual.setCoo(0);
					voltarCoo = false;
				}
			}
		}
		return false;
	}

	/**
	 * True when any fiscal record of the current sale is in one of the listed sent, waiting or
	 * contingency situations.
	 */
	private boolean temRegistroEnvioSefaz() {
		for (VendaSATNFCe vendaSATNFCe : vendaAtual.getSatNFCe()) {
			if (Utils.in(vendaSATNFCe.getSituacao(), VendaSituacao.FECHADA, VendaSituacao.AGUARDANDO_ENVIO, VendaSituacao.AGUARDANDO_CANCELAMENTO,
					VendaSituacao.ENVIADA_CONTINGENCIA, VendaSituacao.CANCELADA_CONTIGENCIA,
					VendaSituacao.INUTILIZADA_CONTIGENCIA, VendaSituacao.ENVIADA_CONTINGENCIA_CANC, VendaSituacao.AGUARDANDO_CANC_INUT)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Applies a subtotal discount as a value or as a percentage of the net item value; a positive
	 * percentage wins, zeroing the value when both are given. The discount may not exceed the
	 * value open to apportionment minus what is already paid, and promotion, offer and
	 * item-discount rules can forbid it.
	 */
	private void aplicaDescontoVenda(Usuario autorizador, double desconto, double percentual) {
		percentual = MathUtil.round2(percentual);

		desconto = desconto > 0 && percentual > 0 ? 0.0 : desconto;
		opPermitida(Operacao.DESCONTO_TOTAL, autorizador);

		if (desconto < 0) {
			msgErro("O desconto não pode ser menor que zero!");
			return;
		}

		// Example: net items 250.00 at 10% give 25.00.
		double valorDesc = desconto > 0 ? desconto : MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
		// Example: 200.00 open to apportionment with 50.00 already paid leaves 150.00 as the
		// largest discount.
		double descontoPermitido = vendaService.valorVendaPermitidoRateio(vendaAtual) - vendaAtual.getValorPago();
		if (valorDesc > descontoPermitido) {
			msgErro("Valor do desconto não pode ser maior que: " + Utl.formataMoeda(descontoPermitido));
			return;
		}

		if (!configService.asBoolean(Configs.PER_DESCONTO_PROMOCAO) && vendaAtual.temPromocao()) {
			msgErro("Proibido aplicar descontos em vendas com promoção!");
			return;
		}

		if (vendaAtual.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_VENDA_COM_MERCADORIA_OFERTA)) {
			msgErro("Proibido aplicar descontos em vendas com uma ou mais mercadorias em oferta!");
			return;
		}

		if (!configService.asBoolean(Configs.PER_BLOQ_SUB_ITEM_COM_DESC) && vendaAtual.temDescontosItens()) {
			msgErro("Desconto(s) não permitido no total em venda com item(s) que contém desconto(s)!");
			return;
		}

		// For a percentage the service receives the computed value together with the percentage.
		if (percentual > 0) {
			desconto = valorDesc;
		}

		vendaService.setVendaDesconto(vendaAtual, desconto, percentual, true,  TipoCompVendaItem.DESCONTOSUBTOTAL);
	}

	/**
	 * Zero value and zero percent clear the subtotal surcharge without a permission check.
	 * Otherwise a positive percentage wins over the value. The sale is then saved; if saving
	 * throws, the surcharge is reset to zero and the exception rethrown.
	 */
	private void aplicaAcrescimoVenda(Usuario autorizador, double acrescimo, double percentual) {
		if (acrescimo == 0 && percentual == 0) {
			vendaService.setVendaAcrescimo(vendaAtual, 0.0, 0.0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		} else {
			acrescimo = acrescimo > 0 && percentual > 0 ? 0.0 : acrescimo;
			opPermitida(Operacao.ACRESCIMO_TOTAL, autorizador);

			if (acrescimo < 0) {
				msgErro("O acréscimo não pode ser menor que zero!");
				return;
			}
			if (percentual > 0) {
				// 10% on 80.00 net gives 8.00.
				acrescimo = MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
			}

			vendaService.setVendaAcrescimo(vendaAtual, acrescimo, percentual, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		}

		try {
			alteraVenda();
		} catch (Exception e) {
			vendaService.setVendaAcrescimo(vendaAtual, 0.0, 0.0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
			throw e;
		}
	}

	/**
	 * With a sale open the CPF/CNPJ is written to it, and an empty value clears an existing one
	 * only after confirmation. Without a sale it goes to the pdvLocal context for the next sale,
	 * flagged for the note.
	 */
	private void identificaCliente(String cpfCnpj) {
		opValida(Operacao.INDENTIFICA_CLIENTE);

		if (vendaAtual != null) {
			if (!StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj()) && cpfCnpj.isEmpty() && !confirma("Deseja limpar o CPF/CNPJ?")) {
				cpfCnpj = vendaAtual.getCpfCnpj();
			}

			vendaAtual.setCpfCnpj(cpfCnpj);
			alteraVenda();
		} else {
			pdvLocal.setCtxCpfCnpj(cpfCnpj);
			pdvLocal.setCtxUtilizaCpfCnpjNota(1);
		}

		tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, cpfCnpj);
	}

	/**
	 * Returns an error message for a sale that is not ABERTA instead of showing it, and null
	 * otherwise.
	 */
	private MsgErro validaVendaAberta() {
		if (vendaAtual.getSituacao() != VendaSituacao.ABERTA) {
			return new MsgErro("Não é possível alterar uma venda " + vendaAtual.getSituacao().toString());
		}
		return null;
	}

	/**
	 * Checks before issuing: PDV open, at least one item and one payment entry, nothing left to
	 * pay, and the minimum sale value when one is set. Each failure is reported through msgErro.
	 */
	private void validaVenda() {
		if (vendaAtual == null) {
			return;
		}

		verificaPdv();

		validaVendaAberta();

		if (vendaAtual.getItens().isEmpty()) {
			msgErro("Venda sem item!");
			return;
		}

		if (vendaAtual.getFinalizadoras().isEmpty()) {
			msgErro("Venda sem finalizadora!");
			return;
		}

		if (vendaAtual.getValorRestante() > 0) {
			msgErro("Valor restante para finalizar a venda " + vendaAtual.getValorRestante());
			return;
		}

		if (configValorMinimoCupom > 0 && vendaAtual.getValorLiquido() < configValorMinimoCupom) {
			msgErro("Valor mínimo da venda não atingido! " + MathUtil.formataValorMonetario(configValorMinimoCupom));
			return;
		}
	}

	/**
	 * Adds a new item to the current sale. Checks the item count, takes the order number and
	 * seller, validates, numbers the item after the existing ones and lets the REGISTRO_ITEM_ANTES
	 * workflow veto it before inserting. Commission is computed after the insert so its value rows
	 * reference the saved item. Returns null on success and an empty MsgErro on a workflow veto.
	 */
	private MsgErro insereItem(VendaItem item) {
		opValida(Operacao.REGISTRA_ITEM);

		// Counts only live items: with a limit of 500 and 500 live items the next one is refused.
		if (vendaAtual.getNumItensNaoCancelados() + 1 > configNumeroMaximoDeItensNoCupom && configNumeroMaximoDeItensNoCupom > 0) {
			return new MsgErro("Número máximo de itens atingido: " + configNumeroMaximoDeItensNoCupom);
		}

		item.setPedidoComanda(pedido == null ? 0L : pedido.getCodigoAuxiliar());

		// An order's operator takes precedence over the sale's seller.
		if (pedido != null && pedido.getOperador() != null) {
			item.setVendedor(pedido.getOperador());
		} else {
			item.setVendedor(vendaAtual.getVendedor());
		}

		MsgErro erro = validaVendaItem(item, false);
		if (erro != null) {
			return erro;
		}

		// Numbered by list size, cancelled items included; reincrementaNumItem closes the gaps
		// when the sale is closed.
		item.setNumItem(vendaAtual.getItens().size() + 1);

		if (!notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, item)) {
			return new MsgErro();
		}

		this.vendaItemDao.insert(item);
		
		Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();

		if (vendedor != null && vendedor.getComissao() > 0) {
			// Commission is the net total times the seller's percentage: 3% of 45.90 gives 1.377,
			// rounded to 1.38.
			double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100));
			aplicaComissaoItem(item, comissao, vendedor.getComissao());
		}

		// Adds the item to the list only if no item with the same id is already there.
		VendaItem vItemAux = Utils.forAndFind(vendaAtual.getItens(), vItem -> {
			return vItem.getId().equals(item.getId()) ? vItem : null;
		});

		if (vItemAux == null) {
			vendaAtual.getItens().add(item);
		}

		if (item.getLiberacoes().size() > 0) {
			this.liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		return null;
	}

	/**
	 * Validates the changed item, recomputes its taxes and saves it with its releases; the screen
	 * line is refreshed only when it is the last item.
	 */
	public MsgErro alteraItem(VendaItem item) {
		MsgErro erro = validaVendaItem(item, true);
		if (erro != null) {
			return erro;
		}

		if (item.getVenda() == null) {
			item.setVenda(vendaAtual);
		}

		this.setTributosItem(item);
		this.vendaItemDao.update(item);
		
		if (item.getLiberacoes().size() > 0) {
			this.liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		if (Objects.equals(item.getId(), vendaAtual.getUltimoItem().getId())) {
			tela.atualizaItem(item);
		}

		return null;
	}

	/**
	 * Checks one item against goods, value, quantity and tax rules and returns the first failure.
	 * Errors built from a Mensagem can be released through solicitaLiberacoesItem; plain text
	 * errors cannot.
	 */
	private MsgErro validaVendaItem(VendaItem item, boolean alterando) {
		Mercadoria mercadoria = item.getMercadoria();

		if (mercadoria == null) {
			return new MsgErro("A mercadoria deve ser informado!");
		}

		if (mercadoria != null && mercadoria.getUnidadeMedida() == null) {
			return new MsgErro("Unidade da mercadoria não configurada!");
		}

		// New sale total: when altering, the item is already counted, so only its surcharge is
		// added; when inserting, its net value is added.
		double valorLiquidoVenda = vendaAtual.getValorLiquido() + (alterando ? item.getAcrescimo() : item.getValorLiquido());
		
		if (configValorMaximoCupom > 0 && valorLiquidoVenda > configValorMaximoCupom) {
			// Above the cupom limit a LIBERA_VALOR_MAXIMO_CUPOM release on the sale allows it, but
			// never past 10000, which gives the fiscal message.
			if (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_CUPOM, vendaAtual.getLiberacoes()) || valorLiquidoVenda > 10000) {
				return valorLiquidoVenda > 10000 ? new MsgErro("Valor Máximo Fiscal Atingido.")
						: new MsgErro(Mensagem.VALOR_MAXIMO_VENDA_ATINGIDO);
			}
		}
		
		if (item.getQtde() <= 0) {
			return new MsgErro("Quantidade deve ser maior que zero");
		}
		
		if (item.getQtde() > 100000) {
			return new MsgErro("Quantidade máxima do item atingida");
		}

		if (item.getDesconto() < 0) {
			return new MsgErro("O desconto deve ser maior ou igual a zero!");
		}
		if (item.getAcrescimo() < 0) {
			return new MsgErro("O acrescimo deve ser maior ou igual a zero!");
		}

		// Goods neither fractional nor weighed need a whole quantity: 1.5 is refused.
		if (!mercadoria.isFracionada() && !mercadoria.isBalanca() && Utl.fracionado(item.getQtde())) {
			return new MsgErro("Mercadoria não aceita quantidade fracionada");
		}

		// Total discounts may not exceed the item value plus its surcharge.
		if (item.getTotaisDescontos() > (item.getValorTotal() + item.getAcrescimo())) {
			return new MsgErro("Valor desconto maior que valor do item");
		}

		if (item.getValorLiquido() < 0) {
			return new MsgErro("Valor líq deve ser maior ou igual a zero");
		}

		if (configVendedorObrigatorio && item.getVendedor() == null) {
			return new MsgErro("Obrigatório informar o vendedor");
		}

		// A zero net value needs a LIBERA_VALOR_ZERO release on the item.
		if (item.getValorLiquido() == 0.0 && !temLiberacaoOperador(Operacao.LIBERA_VALOR_ZERO, item.getLiberacoes())) {
			return new MsgErro(Mensagem.VALOR_LIQUIDO_ZERO);
		}

		if (mercadoria.isBalanca() && item.getQtde() > configPesoMaximo && !temLiberacaoOperador(Operacao.LIBERA_PROD_PES_FORA, item.getLiberacoes())) {
			return new MsgErro(Mensagem.PESO_MAXIMO_ATINGIDO);
		}

		// An item above its limit needs LIBERA_VALOR_MAXIMO_ITEM and may never exceed 10000. The
		// fiscal message is chosen when the sale total passes 10000, otherwise
		// VALOR_MAXIMO_ITEM_ATINGIDO, which can be released.
		if (configValorMaximoItem > 0 && item.getValorTotal() > configValorMaximoItem && (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_ITEM, item.getLiberacoes()) || item.getValorTotal() > 10000)) {
			return valorLiquidoVenda > 10000 ? new MsgErro("Valor Máximo Fiscal Atingido.")
					: new MsgErro(Mensagem.VALOR_MAXIMO_ITEM_ATINGIDO);
		}

		if (mercadoria.getMaximoItemCupom() > 0 && atingiuQtdeMaximaItemVenda(item)) {
			return new MsgErro("O item atingiu a quantidade máxima permitida no cupom");
		}

		// Scale label codes must also form a valid EAN.
		boolean isEtiquetaBalanca = TiposUtl.isEtiquetaBalanca(item.getCodigoInformado());
		if (isEtiquetaBalanca && !CodigoGS1.isEanValido(item.getCodigoInformado())) {
			return new MsgErro("Informe um EAN válido!");
		}
		
		// Tax checks use the goods' ICMS rule for the store's fiscal group: a CEST needs at least
		// 7 characters, CST 00 needs a non-zero rate and CSOSN 900 needs a CEST.
		MercadoriaTribIcms tribIcms = mercadoria.getTribEstadual(loja.getGrupoFiscalIcms());
		if (!StringUtil.nullOrEmpty(tribIcms.getCest())) {
			if(tribIcms.getCest().length() < 7) {
				return new MsgErro("CEST da mercadoria inválida!");
			}
		}
		
		if(tribIcms.getCstIcms() == CstIcms.CST_ICMS_00 && tribIcms.getAliqIcms().doubleValue() == 0d) {
			return new MsgErro("Alíquota ICMS obrigatória!");
		}
		
		if (tribIcms.getCsosn() == CsosnIcms.CSOSN_ICMS_900) {
			if(StringUtil.nullOrEmpty(tribIcms.getCest())) {
				return new MsgErro("Informe um CEST!");
			}
		}
		
		return null;
	}

	/**
	 * Unless VAS_FLUXO_VASILHAME is 1, the container service checks the item; a failed check
	 * without a release asks for an authoriser, and only a refusal returns false.
	 */
	private boolean validaVendaItemVasilhame(VendaItem item) {
		final boolean procVasilhameNoItem = configService.asInt(Configs.VAS_FLUXO_VASILHAME) != 1;

		if (procVasilhameNoItem && !vasilhameService.processaVasilhame(item) && !temLiberacaoOperador(Operacao.LIBERA_ITEM_SEM_VASILHAME, item.getLiberacoes())) {
			Usuario u = solicitaAutorizador(Operacao.LIBERA_ITEM_SEM_VASILHAME);
			if (u == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sums the quantity of the same goods over the other live items plus this one: limit 6,
	 * existing 4 and new 3 give 7, which exceeds it.
	 */
	private boolean atingiuQtdeMaximaItemVenda(VendaItem item) {
		double qtdeAcumulada = item.getQtde();

		for (VendaItem vendaItem : item.getVenda().getItens()) {
			if (vendaItem.getMercadoria().getId().equals(item.getMercadoria().getId()) && !vendaItem.isCancelado() && !vendaItem.getId().equals(item.getId())) {
				qtdeAcumulada += vendaItem.getQtde();
			}
		}

		return qtdeAcumulada > item.getMercadoria().getMaximoItemCupom();
	}

	/**
	 * Sets the commission on the item, then saves only the first COMISSAOVENDEDOR value row:
	 * inserted when it has no id, updated otherwise.
	 */
	private void aplicaComissaoItem(VendaItem item, double comissao, double percentual) {
		item.setComissao(comissao, percentual, TipoCompVendaItem.COMISSAOVENDEDOR);
		try {
			if (item.getValores() != null) {
				for (VendaItemCompValor valor : item.getValores()) {
					VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (valor.getTipoComplemento() == TipoCompVendaItem.COMISSAOVENDEDOR) {
						if (valor.getId() == null) {
							vendaItemCompValorDao.insert(valor);
						} else {
							vendaItemCompValorDao.update(valor);
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Sets the item discount, saves the item and then its DESCONTOITEM value row. A validation
	 * error or exception resets the discount to zero in memory, so a refused discount does not
	 * remain on the item.
	 */
	private MsgErro aplicaDescontoItem(Usuario autorizador, VendaItem item, double desconto, double percentual) {
		TipoCompVendaItem tipo = TipoCompVendaItem.DESCONTOITEM;
		opPermitida(Operacao.DESCONTO_ITEM, autorizador);
		item.setDesconto(desconto, percentual, tipo);

		try {
			MsgErro erro = alteraItem(item);

			if (erro == null) {
				if (item.getValores() != null) {
					for (VendaItemCompValor valor : item.getValores()) {
						VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
						if (valor.getTipoComplemento() == TipoCompVendaItem.DESCONTOITEM) {
							if (valor.getId() == null) {
								vendaItemCompValorDao.insert(valor);
							} else {
								vendaItemCompValorDao.update(valor);
							}
							break;
						}
					}
				}
			} else {
				item.setDesconto(0.0, 0.0, tipo);
			}

			return erro;

		} catch (Exception e) {
			item.setDesconto(0.0, 0.0, tipo);
			throw e;
		}
	}
	
	/**
	 * Same pattern for the price table discount, without a permission check.
	 */
	private MsgErro aplicaDescontoTabelaPreco(VendaItem item, double desconto, double percentual) {
		TipoCompVendaItem tipo = TipoCompVendaItem.DESCONTOTABELAPRECOITEM;
		item.setDesconto(desconto, percentual, tipo);

		try {
			MsgErro erro = alteraItem(item);

			if (erro == null) {
				if (item.getValores() != null) {
					for (VendaItemCompValor valor : item.getValores()) {
						VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
						if (valor.getTipoComplemento() == TipoCompVendaItem.DESCONTOTABELAPRECOITEM) {
							if (valor.getId() == null) {
								vendaItemCompValorDao.insert(valor);
							} else {
								vendaItemCompValorDao.update(valor);
							}
							break;
						}
					}
				}
			} else {
				item.setDesconto(0.0, 0.0, tipo);
			}

			return erro;

		} catch (Exception e) {
			item.setDesconto(0.0, 0.0, tipo);
			throw e;
		}
	}

	/**
	 * Same pattern for an item surcharge; the ACRESCIMOITEM value row is saved even when
	 * alteraItem returned an error, after which the surcharge is reset in memory.
	 */
	private MsgErro aplicaAcrescimoItem(Usuario autorizador, VendaItem item, double acrescimo, double percentual) {
		opPermitida(Operacao.ACRESCIMO_ITEM, null);
		item.setAcrescimo(acrescimo, percentual);

		try {
			MsgErro erro = alteraItem(item);

			if (item.getValores() != null) {
				for (VendaItemCompValor valor : item.getValores()) {
					VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (valor.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOITEM) {
						if (valor.getId() == null) {
							vendaItemCompValorDao.insert(valor);
						} else {
							vendaItemCompValorDao.update(valor);
						}
						break;
					}
				}
			}

			if (erro != null) {
				item.setAcrescimo(0.0, 0.0);
			}

			return erro;

		} catch (Exception e) {
			item.setAcrescimo(0.0, 0.0);
			throw e;
		}
	}

	/**
	 * Replaces the unit price: the total becomes quantity times the new price rounded to cents,
	 * and any earlier discount or surcharge is dropped with a notice. On an error or exception the
	 * original total and unit price are restored.
	 */
	private MsgErro acertaValorItem(Usuario autorizador, VendaItem item, double novoValor) {
		opPermitida(Operacao.ACERTA_VALOR_ITEM, autorizador);

		double valorOriginal = item.getValorTotal();
		double valorUnitarioOriginal = item.getValorUnitarioDisplay();
		// 3 units at 4.99 give 14.97.
		item.setValorTotal(MathUtil.round2(item.getQtde() * novoValor));
		item.setValorUnitarioDisplay(novoValor);
		this.vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);

		if (item.getDesconto() > 0) {
			item.setDesconto(0, 0, TipoCompVendaItem.DESCONTOITEM);
			mensagem("Desconto aplicado anteriormente removido pois o preço da mercadoria foi atualizado");
		}

		if (item.getAcrescimo() > 0) {
			item.setAcrescimo(0, 0);
			mensagem("Acréscimo aplicado anteriormente removido pois o preço da mercadoria foi atualizado");
		}

		item.setValorUnitarioDisplay(novoValor);
		this.vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);

		try {
			MsgErro erro = alteraItem(item);

			if (erro != null) {
				item.setValorTotal(valorOriginal);
				item.setValorUnitarioDisplay(valorUnitarioOriginal);
			}

			return erro;
		} catch (Exception e) {
			item.setValorTotal(valorOriginal);
			item.setValorUnitarioDisplay(valorUnitarioOriginal);
			throw e;
		}
	}

	/**
	 * Cancels an item and what hangs on it; a sale with a closed fiscal record is resolved first
	 * and nothing else happens. An element head cancels its associated items, a composition child
	 * cancels its group, and other items are deleted or flagged according to
	 * GER_REMOVE_ITEM_CANCELAMENTO. Releases are persisted at the end.
	 */
	public void cancelaItem(Usuario autorizador, VendaItem item) {
		if (resolveVendaFechada()) return;
		removeAssociacaoItem(item);
		opPermitida(Operacao.CANCELA_ITEM, autorizador);
		if (item.getVenda() == null) {
			item.setVenda(vendaAtual);
		}

		boolean removeItemCancelamento = configService.asBoolean(Configs.GER_REMOVE_ITEM_CANCELAMENTO);

		if (item.getElementoPrincipalId() > 0) {
			cancelaItensElemento(item, removeItemCancelamento);
		} else if (!StringUtil.nullOrEmpty(item.getCompostoInformado())) {
			cancelaItensComposicao(item, removeItemCancelamento);
		} else {
			if (removeItemCancelamento) {
				//Exclui o item no banco de dados.
				vendaItemDao.delete(item);
				vendaAtual.getItens().remove(item);
			} else {
				// Flagged items lose the offer flag and get number 0.
				item.setCancelado(true);
				item.setMercadoriaOferta(false);
				item.setNumItem(0);
				vendaItemDao.update(item);
			}
		}

		persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId());
	}

	/**
	 * For a container item, clears the association on items pointing at it, then lets the
	 * container service drop its references to the item.
	 */
	private void removeAssociacaoItem(VendaItem item) {
		if (vendaAtual != null && item.getMercadoria().getTipo() == TipoMercadoria.VASILHAME) {
			for (VendaItem i : vendaAtual.getItens()) {
				if (i.getVendaItemAssociadoId() == item.getId()) {
					i.setVendaItemAssociadoId(0L);
					alteraItem(i);
				}
			}
		}
		vasilhameService.removeReferenciaVasilhame(item);
	}

	/**
	 * Walks backwards so that removing by index does not skip items; it hits the head item and
	 * every item associated with it.
	 */
	private void cancelaItensElemento(VendaItem item, boolean deleteItem) {
		for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
			final VendaItem itemCancel = vendaAtual.getItens().get(i);

			if (itemCancel.getId() == item.getId() ||
					itemCancel.getVendaItemAssociadoId() == item.getId()) {
				if (!deleteItem) {
					itemCancel.setCancelado(true);
					itemCancel.setMercadoriaOferta(false);
					this.vendaItemDao.update(itemCancel);
				} else {
					this.vendaItemDao.delete(itemCancel);
					vendaAtual.getItens().remove(i);
				}
			}
		}
	}

	/**
	 * Cancels the block of composition children around the chosen item. Scanning back from the
	 * end, it starts at the last child whose number lies within one composition size of the chosen
	 * item and cancels downwards until the first child's code. Example: parts at 5, 6, 7 and item
	 * 6 chosen: 7 qualifies (7 ≥ 6 and 7-3+1=5 ≤ 6), so 7, 6 and 5 are cancelled and the loop
	 * stops at 5.
	 */
	private void cancelaItensComposicao(VendaItem item, boolean deleteItem) {
		final Mercadoria composicao = Dao.getDao(MercadoriaDao.class).findKey(item.getCompostoInformado());
		List<MercadoriaComposicao> itens = composicao.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
		final Mercadoria primeira = itens.get(0).getMercadoria();
		final Mercadoria ultima = itens.get(itens.size() - 1).getMercadoria();
		boolean iniciaCancelamento = false;
		for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
			final VendaItem itemCancel = vendaAtual.getItens().get(i);
			if (!item.isCancelado() &&
					!StringUtil.nullOrEmpty(itemCancel.getCompostoInformado()) &&
					itemCancel.getCompostoInformado().equals(item.getCompostoInformado()) &&
					ultima.getCodigo().equals(itemCancel.getCodigoInformado()) &&
					itemCancel.getNumItem() >= item.getNumItem() &&
					itemCancel.getNumItem() - itens.size() + 1 <= item.getNumItem()) {
				iniciaCancelamento = true;
			}
			if (iniciaCancelamento) {
				if (!deleteItem) {
					itemCancel.setCancelado(true);
					itemCancel.setMercadoriaOferta(false);
					this.vendaItemDao.update(itemCancel);
				} else {
					this.vendaItemDao.delete(itemCancel);
					vendaAtual.getItens().remove(i);

				}
			}
			if (iniciaCancelamento && primeira.getCodigo().equals(itemCancel.getCodigoInformado())) {
				break;
			}
		}
	}

	/**
	 * Asks for a payment method when the packet is REGISTRA_FINALIZADORA, repeating while none is
	 * chosen and the last input was not ESC. Returns whether one was chosen and which.
	 */
	private Tuple2<Boolean, Finalizadora> extraiFinalizadora(EntradaDado.Dado pct) {
		if (pct.operacao == Operacao.REGISTRA_FINALIZADORA) {
			final Finalizadora finalizadora = solicitaFinalizadora();
			if (finalizadora == null &&
					(ultimoPacoteEntrada == null || ultimoPacoteEntrada.operacao != Operacao.ESC)) {
				return extraiFinalizadora(pct);
			}
			return new Tuple2<>(finalizadora != null, finalizadora);
		}
		return new Tuple2<>(false, null);
	}

	/**
	 * Trata uma registro de finalizadora realizada a partir de um pacote de entrada de dado.
	 */
	public boolean pacoteRegistroFinalizadora(EntradaDado.Dado pct) {
		// While waiting for weight, payment input is consumed without effect.
		if (contemStatus(PdvStatus.AGUARDANDO_PESO)) return true;
		if (pct.operacao == Operacao.ENTRA) {
			// Entrada sem informar dado
			if (pct.valor.toString().equals("") && !configExibeDialogoFinalizadora) {
				// Aguarda a finalizadora por outros meios sair
				return true;
			}

			if (verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA) ||
					contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {

				// A positive code registers that payment method directly; 0 or less opens the
				// selection, except 0 without the dialog configured, which is an error.
				int codigo = pct.asInt();

				if (codigo <= 0) {

					if (codigo == 0 && !configExibeDialogoFinalizadora) {
						msgErro("Informe uma finalizadora valida ");
						return true;
					}

					pct.operacao = Operacao.REGISTRA_FINALIZADORA;
					Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
					if (finPct.b != null) {
						operRegistraFinalizadora(finPct.b);
					}

					return finPct.a;
				} else {
					final Finalizadora finalizadora = finalizadoraDao.findKey(codigo);
					if (finalizadora == null) {
						msgErro("Finalizadora não cadastrada: " + codigo);
						return true;
					}

					// TROCO_PIX methods get Finalizadora 1 as their change method.
					if (finalizadora.getTipo() == FinalizadoraTipo.TROCO_PIX) {
						finalizadora.setFinalizadoraTroco(finalizadoraDao.findKey(1));
					}

					operRegistraFinalizadora(finalizadora);
				}
			}
		} else {
			// Other operations: cancel and function keys are passed on by returning false.
			Operacao operAux = null;
			EntradaDado.Dado dado = extraiOperacao(pct, false);
			if (dado != null) {
				operAux = dado.operacao;
			}

			if (operAux != null &&
					(operAux.equals(Operacao.CANCELA_VENDA) || operAux.equals(Operacao.FUNCAO))) {
				return false;
			}

			if (operAux != null && pct != null &&
					pct.operacao.equals(Operacao.REGISTRA_FINALIZADORA)) {
				// decodificaFinalizadora: a positive value is a method code, -1 turns the packet
				// into ESC, anything else opens the selection.
				int codigo = decodificaFinalizadora(pct);
				if (codigo > 0) {
					final Finalizadora finalizadora = finalizadoraDao.findKey(codigo);
					if (finalizadora == null) {
						msgErro("Finalizadora não cadastrada: " + codigo);
						return false;
					}
					operRegistraFinalizadora(finalizadora);
					return true;
				} else if (codigo == -1) {
					pct.operacao = Operacao.ESC;
					pct.valor = null;
				} else {
					Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
					if (finPct.b != null) {
						operRegistraFinalizadora(finPct.b);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Closes a sale with nothing left to pay. The fiscal device is asked whether the last document
	 * was already issued; if so the sale is closed with that return. With neither return a
	 * confirmation is shown and encerraVenda runs with a null return. Without a device
	 * encerraVenda runs directly.
	 */
	public void verificaVendaPaga() {
		if (vendaAtual != null
				&& verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA)) {
			if (vendaAtual.getValorRestante() <= 0) {
				if (dispositivoFiscal != null) {

					DaldanorSat.RetornoSAT ultimoFiscal = null;
					DaldanorNF ultimoFiscalNF = null;

					if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
						Tuple2<Integer, DaldanorSat.RetornoSAT> analise = VendaService.getInstance().analisaUltimoFiscalSATEmitido(vendaAtual);
						// The SAT return is used only with an analysis code of 6000 or higher.
						ultimoFiscal = (analise != null ?
								(analise.a >= 6000 ? analise.b : null)
								: null);
					} else {
						vendaSATNFCe = Utils.forAndFind(vendaAtual.getSatNFCe(), vndSat -> vndSat.getSituacao() == VendaSituacao.ABERTA ? vndSat : null);
						if (vendaSATNFCe != null &&
								(vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF())
								) {
							DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Numéro NF = " + pdvDaldanor.getNumeroNF());
							vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
						}
						DaldanorNF analise = VendaService.getInstance().analisaUltimoFiscalNFEmitido(vendaAtual);
						ultimoFiscalNF = (analise == null || analise.getVendaNF() == null ||
								(analise.getVendaNF().getSituacao() != VendaSituacaoNF.FECHADA &&
								analise.getVendaNF().getSituacao() != VendaSituacaoNF.AGUARDANDO_ENVIO))
								? null : analise;
					}

					if (ultimoFiscal == null && ultimoFiscalNF == null &&
							confirma("Venda atual está paga, finalizar cupom?")) {
						DaldanorLogger.info("Venda atual está paga, finalizar cupom? COO=" + vendaAtual.getCoo());
						encerraVenda(null);
					} else {
						encerraVenda(ultimoFiscal != null ? ultimoFiscal : ultimoFiscalNF);
					}
				} else {
					encerraVenda(null);
				}
			}
		}
	}

	private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor) {
		return alteraFinalizadora(finalizadoraValor, true);
	}

	/**
	 * Saves a payment entry after validation, with its releases; validaCompleto false is used by
	 * operLiberaVendaComTef.
	 */
	private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor, boolean validaCompleto) {
		validaVendaAberta();
		MsgErro erro = validaFinalizadora(finalizadoraValor, validaCompleto);
		if (erro != null) {
			return erro;
		}
		this.finalizadoraValorDao.update(finalizadoraValor);
		if (finalizadoraValor.getLiberacoes().size() > 0) {
			this.liberacaoDao.persiteLiberacoes(finalizadoraValor.getLiberacoes(), finalizadoraValor.getId(), vendaAtual.getPdv().getId());
		}
		return null;
	}

	/**
	 * Operaçao para aplicar um desconto a uma finalizadora informada.
	 */
	private MsgErro aplicaDescontoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor, double desconto, double percentual) {
		opPermitida(Operacao.DESCONTO_FINALIZADORA, autorizador);

		// Paid TEF entries cannot get a discount, and the discount may not exceed the entry value;
		// on an error or exception both fields reset to zero.
		if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
			return new MsgErro("Não é possível aplicar o desconto porque existe pendências de tef");
		}

		if (desconto > finalizadoraValor.getValor()) {
			return new MsgErro("O desconto não pode ser maior que o valor da finalizadora");
		}
		finalizadoraValor.setDesconto(desconto);
		finalizadoraValor.setDescontoPercentual(percentual);
		try {
			MsgErro erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				finalizadoraValor.setDesconto(0.0);
				finalizadoraValor.setDescontoPercentual(0.0);
			}
			return erro;
		} catch (Exception e) {
			finalizadoraValor.setDesconto(0.0);
			finalizadoraValor.setDescontoPercentual(0.0);
			throw e;
		}
	}

	/**
	 * Same as the discount, for interest, without a value cap.
	 */
	private MsgErro aplicaAcrescimoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor, double acrescimo, double percentual) {
		opPermitida(Operacao.ACRESCIMO_FINALIZADORA, autorizador);

		if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
			return new MsgErro("Não é possível aplicar o acréscimo porque existe pendências de tef");
		}

		finalizadoraValor.setJuro(acrescimo);
		finalizadoraValor.setJuroPercentual(percentual);
		try {
			MsgErro erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				finalizadoraValor.setJuro(0.0);
				finalizadoraValor.setJuroPercentual(0.0);
			}
			return erro;
		} catch (Exception e) {
			finalizadoraValor.setJuro(0.0);
			finalizadoraValor.setJuroPercentual(0.0);
			throw e;
		}
	}

	/**
	 * Moves the difference between each live item's net value and its price in the given table
	 * into a DESCONTOTABELAFINALIZADORA value row, remembering the previous table for
	 * removeDescontoAcrescimoFinalizadora. Example: 2 units at table price 9.00 with net 20.00
	 * give a 2.00 row; items not above the table value are left alone.
	 */
	public void aplicaDescontoFinalizadoraTabela(int tabelaPrecoId) {
		boolean teveDesconto = false;
		//Transfere o desconto de tabela dos itens para os valores associados a finalizadora
		for (VendaItem item : vendaAtual.getItens()) {
			if (!item.isCancelado()) {
				final double valorTabela = MathUtil.round2(item.getMercadoria().getPrecoPorTabelaId(tabelaPrecoId) * item.getQtde());
				final double valorItem = item.getValorTotal() - item.getTodosDescontos();
				final double dif = MathUtil.round2(valorItem - valorTabela);
				if (dif > 0) {
					VendaItemCompValor valor = new VendaItemCompValor();
					item.getValores().add(valor);
					valor.setVendaItem(item);
					valor.setValor(dif);
					valor.setTipoComplemento(TipoCompVendaItem.DESCONTOTABELAFINALIZADORA);
					Dao.getDaoMov(VendaItemCompValorDao.class).insert(valor);
					item.setTabelaPrecoIdAnterior(item.getTabelaPrecoId());
					item.setTabelaPrecoId(tabelaPrecoId);
					this.vendaItemDao.update(item);
					teveDesconto = true;
				}
			}
		}
		if (teveDesconto) {
			tela.atualizaFinalizacao(vendaAtual);
		}
	}

	/**
	 * Removes payment-method value rows from live items: all of them, or only those whose
	 * complementary data equals the argument, which cancelaFinalizadora passes as the entry id.
	 * Items with a previous table get it back.
	 */
	public void removeDescontoAcrescimoFinalizadora(String dadosComplementar) {
		boolean teveDesconto = false;
		boolean temDadosComplementar = !StringUtil.nullOrEmpty(dadosComplementar);
		for (VendaItem item : vendaAtual.getItens()) {
			if ((!item.isCancelado()) &&
					!item.getValores().isEmpty()) {
				// Rows are collected first and removed afterwards so the list is not changed while
				// being iterated.
				List<VendaItemCompValor> toRemove = new ArrayList<>();
				for (VendaItemCompValor vic : item.getValores()) {
					if (vic.getTipoComplemento().isFinalizadora() &&
							(!temDadosComplementar || vic.getDadosComplementar().equals(dadosComplementar))
							) {
						toRemove.add(vic);
					}
				}
				for (VendaItemCompValor vic : toRemove) {
					item.getValores().remove(vic);
					Dao.getDaoMov(VendaItemCompValorDao.class).delete(vic);
					teveDesconto = true;
				}
				if (item.getTabelaPrecoIdAnterior() > 0) {
					item.setTabelaPrecoId(item.getTabelaPrecoIdAnterior());
					this.vendaItemDao.update(item);
					item.setTabelaPrecoIdAnterior(0);
				}
			}
		}


		if (teveDesconto) {
			tela.atualizaVenda(vendaAtual);
		}
	}

	public void removeDescontoAcrescimoFinalizadora() {
		removeDescontoAcrescimoFinalizadora(null);
	}

	/**
	 * Cancela uma finalizadora associada a vendaAtual.
	 */
	protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
		cancelaFinalizadora(autorizador, finalizadoraValor, true);
	}

	/**
	 * A closed fiscal record is resolved first. The workflow can veto, which throws, and a TEF
	 * entry whose transaction cancel returns false stops here. Then the entry is deleted when
	 * configured and it has no card BIN; otherwise discounts and interest are zeroed and it is
	 * saved, being flagged cancelled only when the sale has no card payment.
	 */
	protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor, boolean validaOperacaoPermitida) {
		if (resolveVendaFechada()) return;
		if (finalizadoraValor == null) {
			throw new ApplicationException("É obrigatório informar uma finalizadora valor para cancelar");
		}

		if (validaOperacaoPermitida) {
			opPermitida(Operacao.CANCELA_FINALIZADORA, autorizador);
		}
		if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_ANTES, finalizadoraValor)) {
			throw new ApplicationException("Cancelamento da finalizadora bloqueado por WorkFlow");
		}
		if (finalizadoraValor.isTef()) {
			if (!DaldanorTefService.getInstance().cancelaTransacao(finalizadoraValor)) {
				//Transação foi cancelada ou não foi possivel recuperar a transação
				return;
			}
		}

		if (configService.asBoolean(Configs.GER_REMOVE_FINALIZ_CANCELAMENTO) && (
				finalizadoraValor.getDocumentoString(FinalizadoraDocTipo.TEF_BIN) == null || finalizadoraValor != null
						&& finalizadoraValor.getDocumentoString(FinalizadoraDocTipo.TEF_BIN).trim().length() == 0
		)) {
			finalizadoraValorDao.delete(finalizadoraValor);
			vendaAtual.getFinalizadoras().remove(finalizadoraValor);
		} else {
			if (!vendaAtual.temFinalizadoraCartao()) {
				finalizadoraValor.setCancelado(true);
			}
			finalizadoraValor.setDesconto(0.0);
			finalizadoraValor.setDescontoPercentual(0.0);
			finalizadoraValor.setJuro(0.0);
			finalizadoraValor.setJuroPercentual(0.0);
			finalizadoraValor.setNumItem(0);
			MsgErro erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				msgErro(erro.getComplemento());
				return;
			}
		}
		// The entry's payment-method value rows on items go with it, matched by the entry id.
		removeDescontoAcrescimoFinalizadora(String.valueOf(finalizadoraValor.getId()));

		notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_APOS, finalizadoraValor);
	}

	/**
	 * Only checks the permission for the given authoriser.
	 */
	public void liberaCliente(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
		opPermitida(Operacao.LIBERA_CLIENTE, autorizador);
	}

	/**
	 * Release first, then the sale; the release is referenced to the reprinted sale and stored
	 * only when one was found.
	 */
	public void operReimprimeCupom() {
		Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_CUPOM);
		if (lib == null) {
			return;
		}

		Venda vndImprimir = pesquisaVenda(true, true);
		if (vndImprimir != null) {
			imprimeCupom(vndImprimir);
			lib.setReferenciaId(vndImprimir.getId());
			persisteEnviaLiberacao(lib);
		}
	}

	public void operReimprimeElementos() {
		Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_ELEMENTOS);
		if (lib == null) {
			return;
		}

		Venda vndImprimir = pesquisaVenda(true, true);
		if (vndImprimir != null) {
			if (Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vndImprimir))) {
				msgErro("A Venda informada não possui elementos associados");
			} else {
				imprimeElementos(vndImprimir, SetorImpressaoService.getSetoresImpressoes(vndImprimir));
				lib.setReferenciaId(vndImprimir.getId());
				persisteEnviaLiberacao(lib);
			}
		}
	}

	/**
	 * Only checks the REIMPRIME_TEF permission for the given authoriser.
	 */
	public void reimprimeCupomTef(Usuario autorizador, Venda venda) {
		opPermitida(Operacao.REIMPRIME_TEF, autorizador);
	}

	/** Reprints the TEF copies of a sale found by pesquisaVenda, with the release of the operation. */
	public void operReimprimeTef() {
		Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_TEF);
		if (lib == null) {
			return;
		}

		Venda vndImprimir = pesquisaVenda(true, true);
		if (vndImprimir != null) {
			reimprimeCupomTef(lib.getLiberador(), vndImprimir);
			Impressoes.getInstance().reimpressaoTEF(vndImprimir);
			lib.setReferenciaId(vndImprimir.getId());
			persisteEnviaLiberacao(lib);
		}
	}

	/**
	 * When the current sale already has a closed fiscal record, makes the operator close or cancel
	 * it and returns true so the caller stops; otherwise returns false at once.
	 */
	private boolean resolveVendaFechada() {
		while (true) {
			final boolean possuiVendaFechada = vendaAtual.getSituacao() == VendaSituacao.FECHADA ||
					vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null;

			if (!possuiVendaFechada) {
				return false;
			}
			final int respDialog = confirma(
					"Existe um registro fiscal da venda aberta no PDV\nDeseja:",
					"Encerrar a venda", " Cancelar a venda");
			// 1 = encerrar a venda, 2 = cancelar a venda; outra resposta pergunta de novo
			switch (respDialog) {
				case 1:
					encerraVenda(null);
					return true;
				case 2:
					operCancelaVenda(true);
					return true;
				default:
					continue;
			}
		}
	}

	/**
	 * Returns true when the caller must stop because a closed fiscal record was resolved.
	 */
	private boolean validaVendaAtiva() {
		if (vendaAtual == null) {
			msgErro("Não existe venda ativa.");
		}
		return resolveVendaFechada();
	}

	/**
	 * A null answer from the note prompt leaves the customer unchanged.
	 */
	public void operIdentificaCliente() {
		String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
		String cpfCnpj = validaClienteNota(cpfCnpjCliente);
		if (cpfCnpj == null) {
			return;
		}
		identificaCliente(cpfCnpj);
	}

	/**
	 * Copies the CRM customer data from the pdvLocal context to the open sale, switches the price
	 * table when the context names one and reprices the items for it.
	 */
	public void operIdentificaClienteCRM() {
		opValida(Operacao.INDENTIFICA_CLIENTE_CRM);
		notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES);
		if (vendaAtual != null) {
			vendaAtual.setCpfCnpjCliente(pdvLocal.getCtxCpfCnpjCliente());
			vendaAtual.setNome(pdvLocal.getCtxNomeCliente());
			vendaAtual.setRgCliente(pdvLocal.getCtxRgCliente());
			vendaAtual.setDataNascimentoCliente(pdvLocal.getCtxDataNascimentoCliente());
			vendaAtual.setDadosComplementar(CrmUtil.trataDadosComplementares(vendaAtual.getDadosComplementar(), "transactionId", pdvLocal.getCtxTransacaoId()));
			if (pdvLocal.getCtxTabelaPrecoId() != 0) {
				vendaAtual.setTabelaPrecoId(pdvLocal.getCtxTabelaPrecoId());
			}
			alteraVenda();
			TabelaPreco tabela = Dao.getDao(TabelaPrecoDao.class).find(pdvLocal.getCtxTabelaPrecoId());
			if (tabela != null) {
				recalculaItemVendaTabelaNova(vendaAtual, tabela);
			}
			tela.setTexto(ComponenteSistema.NOME_CLIENTE, vendaAtual.getNome());
		}
	}

	/**
	 * Opens a sale on the first item. In order: licence check, opening event, optional store
	 * customer, note CPF/CNPJ (asked when NFP_SOLICITAR_AUTO_CLIENTE is 2), CUPOM_VERDE
	 * consultation, seller and price table, then iniciaVenda. Returns null, with no sale created,
	 * when any step is refused.
	 */
	private Venda abreVenda(PacoteDados18 rgData) {
		if (qtdeLicencaExcedida()) {
			return null;
		}
		notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES);

		if (configSolicitaClienteLoja) {
			solicitaClienteLoja();
		}
		// Per-sale CUPOM_VERDE state is reset before it may be set again below.
		sempreVerde = false;
		cpfCupomVerde = null;
		String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
		String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();
		String transacaoId = pdvLocal.getCtxTransacaoId();

		Usuario vendedor = null;
		limpaDados();

		if (cpfCnpjNota == null) {
			boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 2;
			if (pedeClienteNota) {
				cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
			}
		}
		if (!validaCnpjClienteNota(cpfCnpjNota)) {
			return null;
		}

		if (temServicoCupomVerde && CupomVerdeService.getInstance().opcaoCupomSempreVerde()) {
			Tuple2<String, Boolean> ret = informaCpfDesejado(cpfCnpjNota, cpfCnpjCliente, TipoServico.CUPOM_VERDE);
			String cpfEnvio = ret.a;
			boolean abandonar = ret.b;
			if (!StringUtil.nullOrEmpty(cpfEnvio) && !abandonar) {
				CupomVerdeResponse cupomVerdeResponse = CupomVerdeService.getInstance().consultaCpf(cpfEnvio);
				sempreVerde = cupomVerdeResponse.isCupomSempreVerde();
				cpfCupomVerde = cupomVerdeResponse.getCpf();
			}
		}
		int pedeVendedor = configService.asInt(Configs.GER_IDENTIFICA_VENDEDOR);
		// An order supplies the seller: its operator, else the seller of its first item.
		if (pedido != null) {
			vendedor = pedido.getOperador();
			if (vendedor == null) {
				outer:
				{
					for (PedidoItem itensPedido : pedido.getItens()) {
						if (Integer.valueOf(itensPedido.getVendedorId()) != null) {
							vendedor = usuarioDao.find(itensPedido.getVendedorId());
							break outer;
						}
					}
				}
			}
		}
		// GER_IDENTIFICA_VENDEDOR above 0 asks for a seller; value 2 makes one mandatory.
		if (pedeVendedor > 0 && vendedor == null) {
			limpaDados();
			vendedor = solicitaVendedor();
			if (vendedor == null && pedeVendedor == 2) {
				msgErro("Obrigatório informar o vendedor.");
				return null;
			}
		}
		int tabelaPrecoId = pdvLocal.getCtxTabelaPrecoId();
		// No table in the context means table id 1.
		if (tabelaPrecoId == 0) {
			tabelaPrecoId = 1;
		}
		TabelaPreco tabelaPreco = tabelaPrecoDao.find(tabelaPrecoId);

		Venda venda = iniciaVenda(vendedor, cpfCnpjNota, pdvLocal.getCtxCpfCnpjCliente(), pdvLocal.getCtxNomeCliente(), tabelaPreco, rgData, transacaoId);
		notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS);

		tela.setTexto(ComponenteSistema.NOME_CLIENTE, venda.getNome());
		tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, venda.getCpfCnpj());

		// momentoSugereMercadoria 1 loads the suggested goods at opening.
		if (momentoSugereMercadoria == 1) {
			preencheMercadoriaSugerida();
		}
		return venda;
	}

	/**
	 * Uses the state-note panel when the layout has one, otherwise the dialog prompts of
	 * validaClienteNota.
	 */
	private String solicitaCpfCnpjClienteNota(String cpfCnpjCliente) {
		String cpfCnpjNota;
		if (Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO.getDescricao())) {
			cpfCnpjNota = solicitaClientePainel(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO, "", cpfCnpjCliente);
		} else {
			cpfCnpjNota = validaClienteNota(cpfCnpjCliente);
			if (cpfCnpjNota == null) {
				return null;
			}
		}
		return cpfCnpjNota;
	}

	/**
	 * Refuses a document longer than 12 characters whose first 8 characters appear in the store's
	 * CNPJ, the CNPJ root; shorter values such as an 11-digit CPF always pass.
	 */
	private boolean validaCnpjClienteNota(String cnpj) {
		if (!StringUtil.nullOrEmpty(cnpj) && cnpj.length() > 12) {
			String cnpjAux = cnpj.substring(0, 8);
			String cnpjLojaPdv = pdvLocal.getPdv().getLoja().getCnpj();
			if (cnpjLojaPdv.contains(cnpjAux)) {
				msgErro("CNPJ para a nota do estado não pode ser igual o CNPJ da loja.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks a store customer up by card number, then CPF/CNPJ, then the three dependant fields.
	 * Confirming sets the context table, CPF and name only when the customer has a price table.
	 * Repeats while the operator asks to enter again.
	 */
	private void solicitaClienteLoja() {
		boolean resp = confirma("Cliente Loja/Convênio?");
		if (resp) {
			do {
				String cdg = solicitaClienteB();
				if (!StringUtil.nullOrEmpty(cdg)) {
					Cliente cli = null;
					cli = clienteDao.findByAttribute("nroCartao", cdg);
					if (cli == null) {
						cli = clienteDao.findByAttribute("cpfCnpj", cdg);
						if (cli == null) {
							cli = clienteDao.findByAttribute("dependente1", cdg);
						}
						if (cli == null) {
							cli = clienteDao.findByAttribute("dependente2", cdg);
						}
						if (cli == null) {
							cli = clienteDao.findByAttribute("dependente3", cdg);
						}
					}
					if (cli != null) {
						if (confirma(cli.getNomeFantasia() + "?")) {
							if (cli.getTabelaPrecoId() > 0) {
								pdvLocal.setCtxTabelaPrecoId(cli.getTabelaPrecoId());
								pdvLocal.setCtxCpfCnpjCliente(cli.getCpfCnpj());
								pdvLocal.setCtxNomeCliente(cli.getNomeFantasia());
							}
							break;
						}
					} else {
						msgErro("Cliente não encontrado.");
					}
				}
			} while (confirma("Informar cliente novamente?"));
		}
	}

	/**
	 * Offers to reuse the customer's CPF/CNPJ when it has at least 11 characters, otherwise asks
	 * with the configured question. A typed CNPJ with the store's root returns empty text.
	 */
	private String validaClienteNota(String cpfCnpjCliente) {
		String cpfCnpjNota = null;
		String config = configService.asString(Configs.NFP_PERGUNTA_NOTA_ESTADO);
		String pergunta = !StringUtil.nullOrEmpty(config) ? config : "Deseja Nota do Estado?";
		if (!StringUtil.nullOrEmpty(cpfCnpjCliente) && cpfCnpjCliente.length() >= 11) {
			// The prompt reuses the configured question without its leading Deseja.
			if (confirma("Deseja reaproveitar CPF/CNPJ " + pergunta.replace("Deseja ", ""))) {
				cpfCnpjNota = cpfCnpjCliente;
			}
		}
		if (cpfCnpjNota == null) {
			cpfCnpjNota = solicitaNotaEstado(pergunta);
			if (!validaCnpjClienteNota(cpfCnpjNota)) {
				return "";
			}
		}
		return cpfCnpjNota;
	}

	/**
	 * Lets the operator pick an item by position (up to 3 digits) or by barcode. A barcode
	 * matching several live items opens a choice of positions. Returns null after showing the
	 * reason on any invalid input.
	 */
	private VendaItem solicitaItem() {
		List<VendaItem> itens = vendaAtual.getItens();
		EntradaDado.Dado dado = solicitaDado("Posição item ou cód. barras", TipoDado.INTEIRO, String.valueOf(vendaAtual.sugereUltimoItemVendido()));
		if (dado.isEsc()) {
			return null;
		}
		String itemCod = dado.asString();
		VendaItem item = null;
		int pos = 0;
		// Short entries are 1-based positions in the full list, cancelled items included: 3 means
		// the third item.
		if (itemCod.length() <= 3) {
			pos = Integer.valueOf(itemCod);
			if (pos == 0 || pos > itens.size()) {
				msgErro("Posição informada é inválida: " + pos);
				return null;
			}
		} else {
			// Longer entries are decoded as GS1 or scale codes and compared with each live item's
			// informed code.
			CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);
			if (codigoGS1.getCodigo() == null) {
				msgErro("Código informado não é válido: " + itemCod);
			}
			itemCod = codigoGS1.getCodigoInformado();
			List<VendaItem> itensCod = new ArrayList<>();
			for (VendaItem i : itens) {
				if (!i.isCancelado() && i.getCodigoInformado().equals(itemCod)) {
					itensCod.add(i);
				}
			}
			if (itensCod.isEmpty()) {
				msgErro("Código barras informado não encontrado");
				return null;
			} else if (itensCod.size() == 1) {
				pos = itens.indexOf(itensCod.get(0)) + 1;
			} else {
				List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
				for (VendaItem i : itensCod) {
					if (!i.isCancelado()) {
						int p = itens.indexOf(i) + 1;
						String qtde = Utl.formataQtde(i.getQtde());
						String valor = Utl.formataMoeda(i.getValorTotal());
						String txt = "seq: " + p + "qtde: " + qtde + " valor: " + valor;
						Tuple2<Integer, String> op = new Tuple2<Integer, String>(p, txt);
						opcoes.add(op);
					}
				}
				Integer sel = null;;
				do {
					sel = solicitaOpcao("Escolha uma posição", opcoes);
					if (sel == null) {
						return null;
					}
					// The option value is the 1-based position in the full item list.
					if (sel > 0 && itens.get(sel - 1) != null) {
						item = itens.get(sel - 1);
						break;
					}
					msgErro("O item selecionado não está na lista.");
				} while (sel != null);
			}
			itemSolicitadoPeloCodigoBarras = true;
		}
		if (item == null) {
			item = itens.get(pos - 1);
		}
		// Items linked to another item whose goods' associated goods are not a container cannot be
		// chosen directly.
		if (validaPosicaoItem(item)) {
			msgErro("Posição informada é inválida: " + pos);
			return null;
		}
		if (item.isCancelado()) {
			msgErro("Item informado está cancelado: " + pos);
			return null;
		}
		return item;
	}

	/**
	 * True for an item linked to another item when its goods have associated goods that are not a
	 * container.
	 */
	private boolean validaPosicaoItem(VendaItem item) {
		return item.getVendaItemAssociadoId() > 0 && item.getMercadoria().getMercadoriaAssociada() != null && item.getMercadoria().getMercadoriaAssociada().getTipo() != TipoMercadoria.VASILHAME;
	}

	/**
	 * Walks back from position n to the last non-cancelled payment entry, or 0 when all are
	 * cancelled: with entries [live, cancelled], 2 gives 1.
	 */
	private int sugereUltimaFinalizadoraValida(int ultimaFinalizadora) {
		if (ultimaFinalizadora == 0) {
			return 0;
		}
		if (vendaAtual.getFinalizadoras().get(ultimaFinalizadora - 1).isCancelado()) {
			ultimaFinalizadora--;
			return sugereUltimaFinalizadoraValida(ultimaFinalizadora);
		}
		return ultimaFinalizadora;
	}

	/**
	 * Maps a releasable error to the release it needs and asks for it. Item limits attach the
	 * release to the item, the cupom limit to the sale. Returns true when released so the caller
	 * retries, false on refusal or a plain text error; an unmapped message throws.
	 */
	private boolean solicitaLiberacoesItem(VendaItem item, MsgErro erro) {
		if (erro.getMensagem() == null) {
			return false;
		}
		Liberacao lib;
		switch (erro.getMensagem()) {
			case VALOR_LIQUIDO_ZERO:
				lib = solicitaLiberacao(Operacao.LIBERA_VALOR_ZERO);
				if (lib == null) {
					return false;
				}
				item.getLiberacoes().add(lib);
				break;
			case PESO_MAXIMO_ATINGIDO:
				lib = solicitaLiberacao(Operacao.LIBERA_PROD_PES_FORA);
				if (lib == null) {
					return false;
				}
				item.getLiberacoes().add(lib);
				break;
			case VALOR_MAXIMO_ITEM_ATINGIDO:
				lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_ITEM);
				if (lib == null) {
					return false;
				}
				item.getLiberacoes().add(lib);
				break;
			case VALOR_MAXIMO_VENDA_ATINGIDO:
				lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_CUPOM);
				if (lib == null) {
					return false;
				}
				vendaAtual.getLiberacoes().add(lib);
				break;
			case LIBERA_ITEM_VASILHAME:
				lib = solicitaLiberacao(Operacao.LIBERA_ITEM_SEM_VASILHAME);
				if (lib == null) {
					return false;
				}
				item.getLiberacoes().add(lib);
				break;
			default:
				throw new ApplicationException("Tipo de mensagem não mapeada: " + erro.getMensagem());
		}
		return true;
	}

	/**
	 * Pause after a closed sale: attended PDVs wait for ESC up to the configured seconds,
	 * self-checkouts show the end panel or a thank-you message for that long. Then the sale is
	 * cleared, the next-sale event fires and cash withdrawal block or warning messages are shown.
	 */
	private void preparaNovaVenda() {
		if (vendaService.getMensagens() != null) {
			mensagemDialogo(vendaService.getMensagens());
		}
		int tempoEspera = configService.asInt(Configs.GER_TEMPO_ESPERA_AGUARD_RETORNO);
		if (!pdvDaldanor.isSelfCheckout()) {
			aguardaEscMsg(tempoEspera);
		} else {
			String painel = TipoStatusCliente.SYS_PAINEL_ENCERRA_VENDA.getDescricao();
			if (Tela.get().temPainelStatusCliente(painel)) {
				pdvDaldanor.setStatusCliente(painel);
				aguardaEsc(tempoEspera);
				pdvDaldanor.clearStatusCliente();
			} else {
				try {
					tela.mostraMensagemProcessando("Obrigado pela preferência, volte sempre");
					Utils.sleep(tempoEspera * 1000);
				} finally {
					tela.fechaMensagemProcessando();
				}
			}
		}
		limpaCamposVendaAtual();
		tela.limpaControlesVenda();
		notificaEvento(TipoEventoWorkFlow.PREPARA_NOVA_VENDA, null);
		if (atingiuValorBloqueioSangria()) {
			String bloqueioSangria = configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA);
			mensagemDialogo(bloqueioSangria);
		} else if (atingiuValorAvisoSangria()) {
			String avisoSangria = configService.asString(Configs.GER_MSG_AVISO_SANGRIA);
			mensagemDialogo(avisoSangria);
		}
		checaCompatibilidade();
	}

	/**
	 * Cancels with confirmation and then runs checaCompatibilidade.
	 */
	public void operCancelaVenda() {
		operCancelaVenda(true);
		checaCompatibilidade();
	}

	/**
	 * Cancels the current sale or, with none, a sale found by pesquisaVenda, which becomes
	 * vendaAtual only for this call. When configured, the operator must type the cupom value. The
	 * CANCELA_VENDA release is attached to the sale and unsaved releases are dropped afterwards.
	 */
	public void operCancelaVenda(boolean confirmacao) {
		boolean cupomAtual = vendaAtual != null;
		Venda venda;
		if (cupomAtual) {
			if (confirmacao && !confirma("Cancela venda atual?")) {
				return;
			}
			venda = vendaAtual;
		} else {
			venda = pesquisaVenda(false, !configSolicitaDadosCancCupom);
			if (venda == null) {
				return;
			}
			if (configSolicitaDadosCancCupom) {
				Double valor = solicitaMoeda("Informe o valor do cupom:");
				if (valor == null) {
					msgErro("Obrigado informar valor do cupom para cancelamento!");
					return;
				}
				// The Double is unboxed, so equality is exact: 10.00 against 10.0 matches, 9.99
				// does not.
				if (valor != venda.getValorLiquido()) {
					msgErro("Valor informado não é igual ao valor da venda!");
					return;
				}
			}
			vendaAtual = venda;
		}
		try {
			Liberacao lib = liberaVenda(venda, Operacao.CANCELA_VENDA, true);
			if (lib == null) {
				return;
			}
			cancelaVenda(lib.getLiberador(), venda);
		} finally {
			limpaLiberacoesPendentes(venda.getLiberacoes());
			if (!cupomAtual) {
				vendaAtual = null;
			}
		}
	}

	/**
	 * Item discount: element items, promotion packs unless allowed and offers unless allowed are
	 * refused. Value and percent are converted to each other, checked against the authoriser's
	 * limit, applied, and retried after releases while errors are releasable.
	 */
	public void operDescontoItem(long vendaItemId) {
		VendaItem item = null;
		Double desconto = null;
		if (validaVendaAtiva()) {
			return;
		}
		if (vendaItemId != 0) {
			item = retornaItem(vendaItemId);
		} else {
			item = solicitaItem();
		}
		if (item == null) {
			return;
		}
		try {
			if (item.getElementoPrincipalId() > 0) {
				msgErro("Não é possível aplicar descontos em item associado a um elemento.");
				return;
			}
			if (item.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) != null && !configService.asBoolean(Configs.PER_PAK_DESCONTO_PRODUTO_OFERTA)) {
				msgErro("Não é possível aplicar descontos em item com promoção.");
				return;
			}
			if (item.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_MERCADORIA_OFERTA)) {
				msgErro("Não é possível aplicar descontos em mercadoria em oferta.");
				return;
			}
			Usuario autorizador = liberaItem(item, Operacao.DESCONTO_ITEM);
			if (autorizador == null) {
				return;
			}
			String formaDesconto = solicitaFormaAcresDesc(true);
			double percentual = 0;
			boolean descontoPercentual = tipoAcresDesc == 2;
			desconto = solicitaMoeda(formaDesconto);
			if (desconto == null) {
				return;
			}
			if (desconto <= 0) {
				msgErro("Desconto deve ser maior que zero");
				return;
			}
			if ((descontoPercentual && desconto > 100) || (!descontoPercentual && desconto > item.getValorTotal())) {
				msgErro("Desconto não pode ser maior que o valor do item");
				return;
			}
			if (descontoPercentual) {
				percentual = desconto;
				// 10% on 50.00 gives 5.00; a value of 7.50 on 50.00 gives 15%.
				desconto = MathUtil.round2(desconto / 100.0 * item.getValorTotal());
			} else {
				percentual = MathUtil.round2HalfUp((desconto / item.getValorTotal() * 100));
			}
			// Above the limit the operator may bring a higher authoriser through
			// validaDescItemMaiorPermitido.
			if (!validaDescPercentualMaximo(percentual, autorizador)) {
				msgErro("Desconto maior que o permitido");
				if (!validaDescItemMaiorPermitido(percentual, autorizador, item)) {
					return;
				}
			}
			MsgErro erro;
			do {
				erro = aplicaDescontoItem(autorizador, item, desconto, percentual);
				if (erro == null) {
					notificaEvento(TipoEventoWorkFlow.DESCONTO_ITEM_APOS, item);
					break;
				}
				msgErro(erro.toString());
			} while (solicitaLiberacoesItem(item, erro));
			if (erro != null) {
				return;
			}
		} finally {
			// Drops releases not yet saved whether or not the discount went through.
			limpaLiberacoesPendentes(item);
		}
		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Highest discount limit among the authoriser's groups, or DES_PERCENTUAL_MAXIMO when no group
	 * has one; a zero limit refuses every discount. Groups allowing 5 and 12 give 12.
	 */
	private boolean validaDescPercentualMaximo(double desconto, Usuario autorizador) {
		double descontoMaximo = 0;
		for (UsuarioGrupo g : autorizador.getUsuarioGrupos()) {
			double descontoMax = Utils.ubx(g.getGrupoUsuario().getLimiteDesconto());
			if (descontoMax > descontoMaximo) {
				descontoMaximo = descontoMax;
			}
		}
		if (descontoMaximo == 0) {
			descontoMaximo = configService.asDouble(Configs.DES_PERCENTUAL_MAXIMO);
		}
		if (descontoMaximo == 0) {
			return false;
		}
		return (desconto <= descontoMaximo);
	}

	/**
	 * Asks for a LIBERA_DESCONTO_MAIOR_QUE_LIMITE release and, while the releaser's limit is still
	 * too low, for another authoriser, recursing until one suffices or none is given.
	 */
	private boolean validaDescItemMaiorPermitido(double desconto, Usuario autorizador, VendaItem item) {
		if (!validaDescPercentualMaximo(desconto, autorizador)) {

			autorizador = liberaItem(item, Operacao.LIBERA_DESCONTO_MAIOR_QUE_LIMITE);
			if (autorizador == null) {
				return false;
			}

			if (!validaDescPercentualMaximo(desconto, autorizador)) {
				msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
				Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
				autorizador = novoAutorizador;
				if (autorizador == null) {
					return false;
				} else {
					return validaDescItemMaiorPermitido(desconto, autorizador, item);
				}
			}
		}
		return true;
	}

	/**
	 * Same for the subtotal; the release is requested through the sale but not attached to it.
	 */
	private boolean validaDescTotalMaiorPermitido(double desconto, Usuario autorizador, Venda venda) {
		if (!validaDescPercentualMaximo(desconto, autorizador)) {
			Liberacao lib = liberaVenda(venda, Operacao.LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE);
			if (lib == null) {
				return false;
			}
			autorizador = lib.getLiberador();
			if (!validaDescPercentualMaximo(desconto, autorizador)) {
				msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
				Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
				autorizador = novoAutorizador;
				if (autorizador == null) {
					return false;
				} else {
					return validaDescTotalMaiorPermitido(desconto, autorizador, venda);
				}
			}
		}
		return true;
	}

	/**
	 * Subtotal discount. valorDesconto, when given, is text where a % marks a percentage;
	 * otherwise the operator chooses the form. The DESCONTO_TOTAL release is kept on the sale and
	 * persisted after applying.
	 */
	public void operDescontoTotal(String valorDesconto) {
		Liberacao lib = solicitaLiberacao(Operacao.DESCONTO_TOTAL);
		if (lib == null) {
			return;
		}
		lib.setReferenciaId(vendaAtual.getId());
		vendaAtual.getLiberacoes().add(lib);

		Usuario autorizador = lib.getLiberador();
		validaVendaAtiva();
		Double desconto = null;
		double percentual = 0;
		if (StringUtil.nullOrEmpty(valorDesconto)) {
			String texto = solicitaFormaAcresDesc(true);
			desconto = solicitaMoeda(texto);
			if (desconto == null) {
				return;
			}
		} else {
			// 10% sets percentage mode, 10 sets value mode.
			tipoAcresDesc = valorDesconto.contains("%") ? 2 : 1;
			desconto = Utl.formataMoeda(valorDesconto.replace("%", ""));
		}

		// Value discounts on the subtotal can be forbidden by configuration.
		if (tipoAcresDesc == 1 && configProibeDescValorSubtotal) {
			msgErro("Proibido desconto em valor no subtotal");
			return;
		}

		if (desconto < 0) {
			msgErro("Valor do desconto deve ser maior que zero");
			return;
		}

		double percValidacao;
		if (tipoAcresDesc == 2) {
			percentual = desconto;
			percValidacao = desconto;
			if (desconto > 100) {
				msgErro("Desconto não pode ser maior que 100%");
				return;
			}
		} else {
			// A value is checked as a percentage of the gross value: 30.00 on 200.00 is 15%.
			percValidacao = MathUtil.round2HalfUp(desconto / vendaAtual.getValorBruto() * 100);
		}

		if (!validaDescPercentualMaximo(percValidacao, autorizador)) {
			msgErro("Desconto maior que o permitido");
			if (!validaDescTotalMaiorPermitido(percValidacao, autorizador, vendaAtual)) {
				return;
			}
		}

		aplicaDescontoVenda(autorizador, desconto, percentual);

		if (vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL) != null) {
			vendaAtual.getLiberacoes().remove(vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL));
		}

		vendaAtual.getLiberacoes().add(lib);
		persisteLiberacoes(vendaAtual);
		tela.atualizaFinalizacao(vendaAtual);
		notificaEvento(TipoEventoWorkFlow.DESCONTO_TOTAL_APOS, vendaAtual);
	}

	/**
	 * Subtotal surcharge as value or percentage, applied through aplicaAcrescimoVenda, after which
	 * the release is stored on the sale.
	 */
	public void operAcrescimoTotal() {
		Liberacao lib = solicitaLiberacao(Operacao.ACRESCIMO_TOTAL);
		if (lib == null) {
			return;
		}
		String texto = solicitaFormaAcresDesc(false);

		Double acrescimo = solicitaMoeda(texto);
		double percentual = 0;
		if (acrescimo == null) {
			return;
		}
		if (tipoAcresDesc == 2) {
			percentual = acrescimo;
		}

		if (acrescimo < 0) {
			msgErro("Valor do acréscimo deve ser maior que zero");
			return;
		}

		aplicaAcrescimoVenda(lib.getLiberador(), acrescimo, percentual);

		vendaAtual.getLiberacoes().add(lib);
		persisteLiberacoes(vendaAtual);
		tela.atualizaFinalizacao(vendaAtual);
		notificaEvento(TipoEventoWorkFlow.ACRESCIMO_TOTAL_APOS, vendaAtual);
	}

	/**
	 * Cancels an item chosen by position or barcode, or by id from the cancel button. When
	 * configured and the item was not chosen by barcode, the operator must read its code again.
	 * Afterwards promotions are recalculated unless they wait for totalisation.
	 */
	public void operCancelaItem(long vendaItemId) {
		if (validaVendaAtiva()) {
			return;
		}

		VendaItem item = null;
		String codBarraDigitado = null;
		if (vendaItemId == 0) {
			// operacao generica
			item = solicitaItem();
			if (item == null) {
				return;
			}

			if (itemSolicitadoPeloCodigoBarras) {
				codBarraDigitado = item.getCodigoInformado();
			}
		} else {
			// operacao através do botão cancela
			boolean confirma = confirma("Deseja realmente cancelar o item?");
			if (!confirma) {
				return;
			}

			item = retornaItem(vendaItemId);
		}

		if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_ANTES, item)) {
			return;
		}

		try {
			Usuario autorizador = liberaItem(item, Operacao.CANCELA_ITEM);
			if (autorizador == null) {
				return;
			}

			boolean necessitaConfirmacao = configService.asBoolean(Configs.GER_CONFIRMA_CANCEL_ITEM_COM_CODIGO);
			if (necessitaConfirmacao && codBarraDigitado == null) {
				// Loops until the code matches; CANCELAR or an invalid code ends the operation.
				check_codigo: while (true) {

					EntradaDado.Dado dado = solicitaDado("Passe o código no leitor ou digite", TipoDado.NUMERO, "");
					String itemCod = dado.asString();
					CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);
					if (codigoGS1.getCodigo() == null) {
						msgErro("Código informado não é válido: " + itemCod);
						return;
					}

					if (codigoGS1.getCodigoInformado().equals(item.getCodigoInformado())) {
						break check_codigo;
					} else {
						int ret = confirma(
								"Código não bate com o esperado, deseja informar novamente ou cancelar operação?",
								"INFORMAR", "CANCELAR");
						if (ret == 2) {
							return;
						}
					}
				}
			}

			cancelaItem(autorizador, item);
		} finally {
			limpaLiberacoesPendentes(item);
		}

		notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, item);

		if (!aplicaPromocaoNaTotalizacao) {
			promocaoService.aplicaPromocaoVenda(vendaAtual);
		}

		if (item.isCancelado() && vendaItemId == 0) {
			tela.atualizaUltimoItemCancelado(item.getId());
		}

		tela.atualizaVenda(vendaAtual);
		tela.atualizaControlesStatus();
	}

	/**
	 * Item surcharge: value and percent are converted to each other, applied, and retried after
	 * releases while errors are releasable.
	 */
	public void operAcrescimoItem(long vendaItemId) {
		if (validaVendaAtiva()) {
			return;
		}

		VendaItem item = null;
		if (vendaItemId != 0) {
			item = retornaItem(vendaItemId);
		} else {
			item = solicitaItem();
		}
		if (item == null) {
			return;
		}

		try {
			if (item.getElementoPrincipalId() > 0) {
				msgErro("Não é possível aplicar acréscimo em item associado a um elemento.");
				return;
			}

			Usuario autorizador = liberaItem(item, Operacao.ACRESCIMO_ITEM);
			if (autorizador == null) {
				return;
			}

			String formaDesconto = solicitaFormaAcresDesc(false);
			Double acrescimo = solicitaMoeda(formaDesconto);

			boolean acrescimoPercentual = tipoAcresDesc == 2;

			double percentual = 0;
			if (acrescimo == null) {
				return;
			}

			if (acrescimo < 0) {
				msgErro("Acréscimo deve ser maior que zero");
				return;
			}

			if (acrescimoPercentual) {
				percentual = acrescimo;
				// 5% on 40.00 gives 2.00.
				acrescimo = MathUtil.round2HalfUp(acrescimo * item.getValorTotal() / 100);
			} else {
				percentual = MathUtil.round2HalfUp(acrescimo / item.getValorTotal() * 100);
			}

			while (true) {
				MsgErro erro = aplicaAcrescimoItem(autorizador, item, acrescimo, percentual);

				if (erro == null) {
					break;
				}

				msgErro(erro.toString());
				if (!solicitaLiberacoesItem(item, erro)) {
					return;
				}
			}

			notificaEvento(TipoEventoWorkFlow.ACRESCIMO_ITEM_APOS, item);
		} finally {
			limpaLiberacoesPendentes(item);
		}

		if (!aplicaPromocaoNaTotalizacao) {
			promocaoService.aplicaPromocaoVenda(vendaAtual);
		}
		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Lets an authorised operator replace an item's unit price; element items are refused.
	 */
	public void operAcertaValorItem() {
		if (validaVendaAtiva()) {
			return;
		}

		VendaItem item = solicitaItem();
		if (item == null) {
			return;
		}

		if (item.getElementoPrincipalId() > 0) {
			msgErro("Não é possível acertar o valor em item associado a um elemento.");
			return;
		}

		Double novoValor = solicitaMoeda("Informe o novo valor");
		if (novoValor == null) {
			return;
		}

		try {
			Usuario autorizador = liberaItem(item, Operacao.ACERTA_VALOR_ITEM);
			if (autorizador == null) {
				return;
			}

			while (true) {
				MsgErro erro = acertaValorItem(autorizador, item, novoValor);

				if (erro == null) {
					break;
				}

				msgErro(erro.toString());
				if (!solicitaLiberacoesItem(item, erro)) {
					return;
				}
			}
		} finally {
			limpaLiberacoesPendentes(item);
		}

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Changes an item's quantity after a release. Items with container records cannot change. The
	 * goods' multiplication rules apply, and an element head changes its associated items and
	 * elements too.
	 */
	public void operAlteraQuantidadeItem(long vendaItemId) {
		VendaItem item = null;

		Liberacao liberacaoMultiplicacao = null;

		if (vendaItemId != 0) {
			item = retornaItem(vendaItemId);
		} else {
			item = solicitaItem();
		}

		if (item == null) {
			return;
		}

		try {
			Usuario autorizador = liberaItem(item, Operacao.ALTERA_QUANTIDADE_ITEM);
			if (autorizador == null) {
				return;
			}

			// salva a quantidade atual do item
			double qtdeOld = item.getQtde();

			Double qtde = solicitaNumero("Informe a quantidade", item.getQtde());

			if (!item.getVasilhames().isEmpty()) {
				msgErro("Não é possível alterar a quantidade de um Vasilhame com cupom!!!");
				return;
			}

			if (qtde == null) {
				return;
			}

			Mercadoria mercadoria = item.getMercadoria();
			Tuple2<Liberacao, Boolean> tuple2 = validaQtdeMultiplicacao(qtde, mercadoria);
			liberacaoMultiplicacao = tuple2.a;

			if (tuple2.b) {
				return;
			}

			// se o Item tem elemento associado, altera a quantidade de todos os
			// itens
			if (item.getElementoPrincipalId() > 0) {
				alteraQtdeItensElementos(item, liberacaoMultiplicacao, qtdeOld, qtde);
			} else {
				alteraQtdeItem(item, liberacaoMultiplicacao, qtdeOld, qtde);
			}

			tela.atualizaVenda(vendaAtual);
		} finally {
			limpaLiberacoesPendentes(item.getLiberacoes());
		}
	}

	/**
	 * Applies the new quantity to the head and each item associated with it, and after each
	 * success rewrites the head's element quantities and totals.
	 */
	private void alteraQtdeItensElementos(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld,
			Double qtde) {

		VendaItem itemAlteracao;
		for (int i = 0; i < vendaAtual.getItens().size(); i++) {
			itemAlteracao = vendaAtual.getItens().get(i);
			// o item que iniciou a operação
			if (Objects.equals(itemAlteracao.getId(), item.getId()) ||
					// o item que possui vinculo com o PRINCIPAL
					itemAlteracao.getVendaItemAssociadoId() == item.getId()) {
				boolean sucesso = alteraQtdeItem(itemAlteracao, liberacaoMultiplicacao, qtdeOld, qtde);
				if (sucesso) {
					for (VendaItemElemento el : item.getElementos()) {
						// Element quantities are whole: 2.7 becomes 2.
						el.setQtde((int) qtde.doubleValue());
						el.setValorTotal(el.getQtde() * el.getValorUnitario());
						Dao.getDaoMov(VendaItemElementoDao.class).update(el);
					}
				}
			}
		}
	}

	/**
	 * Recomputes the total at the shown unit price: 3 at 2.50 gives 7.50. On success taxes and
	 * promotions are recalculated and a multiplication release records old and new quantity; on
	 * error quantity and total are restored and the message shown.
	 */
	private boolean alteraQtdeItem(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld, Double qtde) {
		double precoAtual = item.getValorUnitarioDisplay();
		item.setQtde(qtde);
		item.setValorTotal(MathUtil.round2(qtde * precoAtual));
		MsgErro msgErro = alteraItem(item);
		if (msgErro == null) {
			vendaDao.update(vendaAtual);

			// recalcula
			recalculaTributos();

			if (!aplicaPromocaoNaTotalizacao) {
				promocaoService.aplicaPromocaoVenda(vendaAtual);
			}

			if (liberacaoMultiplicacao != null) {
				liberacaoMultiplicacao
						.setComplemento("Liberação multiplicação mercadoria. Anterior: " + qtdeOld + " | Posterior: "
								+ qtde);
				liberacaoMultiplicacao.setReferenciaId(item.getId());
				item.getLiberacoes().add(liberacaoMultiplicacao);
				persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
			}
		}

		if (msgErro != null) {
			// se houver erro deve manter o valor anterior
			item.setQtde(qtdeOld);
			item.setValorTotal(MathUtil.round2(qtdeOld * precoAtual));

			vendaDao.update(vendaAtual);

			tela.atualizaVenda(vendaAtual);
			msgErro(msgErro.toString());
			return false;
		}

		return true;
	}

	/**
	 * Asks a 1-based payment entry position, suggesting the last live one, and refuses
	 * out-of-range and cancelled entries.
	 */
	private FinalizadoraValor solicitaFinalizadoraValor() {
		List<FinalizadoraValor> finalizadoras = vendaAtual.getFinalizadoras();

		Integer num = solicitaInteiro("Posição Finalizadora", sugereUltimaFinalizadoraValida(finalizadoras.size()));
		if (num == null) {
			return null;
		}

		if (num <= 0 || num > finalizadoras.size()) {
			msgErro("Posição da finalizadora inválida");
			return null;
		}

		FinalizadoraValor fv = finalizadoras.get(num - 1);
		if (fv.isCancelado()) {
			msgErro("Finalizadora está cancelada");
			return null;
		}

		return fv;
	}

	/**
	 * Discount on one payment entry. A percentage above 999.99 is refused, otherwise converted:
	 * 10% of 80.00 is 8.00. After applying, the discount is apportioned to items as
	 * DESCONTOFINALIZADORA rows tagged with the entry id.
	 */
	public void operDescontoFinalizadora() {
		if (validaVendaAtiva()) {
			return;
		}

		FinalizadoraValor fv = solicitaFinalizadoraValor();
		if (fv == null) {
			return;
		}

		String texto = solicitaFormaAcresDesc(true);

		Double desconto = solicitaMoeda(texto);
		double percentual = 0;
		if (desconto == null) {
			return;
		}

		if (desconto < 0) {
			msgErro("Valor do desconto deve ser maior que zero");
			return;
		}

		if (tipoAcresDesc == 2) {
			percentual = desconto;

			if (desconto > 999.99) {
				msgErro("Desconto não permitido para o valor inserido");
				return;
			}
			desconto = MathUtil.round2(desconto / 100 * fv.getValor());
		}

		try {
			Usuario autorizador = liberaFinalizadora(fv, Operacao.DESCONTO_FINALIZADORA);
			if (autorizador == null) {
				return;
			}

			while (true) {
				MsgErro erro = aplicaDescontoFinalizadora(autorizador, fv, desconto, percentual);

				if (erro == null) {
					break;
				}

				msgErro(erro.toString());

				if (!solicitaLiberacoesFinalizadora(fv, erro)) {
					return;
				}
			}
		} finally {
			limpaLiberacoesPendentes(fv.getLiberacoes());
		}

		vendaService.setVendaDesconto(vendaAtual, desconto, percentual, false, TipoCompVendaItem.DESCONTOFINALIZADORA,
				String.valueOf(fv.getId()), true);

		vendaDao.update(vendaAtual);

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Same for interest, apportioned as ACRESCIMOFINALIZADORA rows tagged with the entry id.
	 */
	public void operAcrescimoFinalizadora() {
		if (validaVendaAtiva()) {
			return;
		}

		FinalizadoraValor fv = solicitaFinalizadoraValor();
		if (fv == null) {
			return;
		}

		Double acrescimo = solicitaMoeda(solicitaFormaAcresDesc(false));

		boolean acrescimoPercentual = tipoAcresDesc == 2;

		double percentual = 0;
		if (acrescimo == null) {
			return;
		}

		if (acrescimo < 0) {
			msgErro("Valor do acréscimo deve ser maior que zero");
			return;
		}

		if (acrescimoPercentual) {
			percentual = acrescimo;
			acrescimo = MathUtil.round2(acrescimo / 100 * fv.getValor());
		}

		try {
			Usuario autorizador = liberaFinalizadora(fv, Operacao.ACRESCIMO_FINALIZADORA);
			if (autorizador == null) {
				return;
			}

			while (true) {
				MsgErro erro = aplicaAcrescimoFinalizadora(autorizador, fv, acrescimo, percentual);

				if (erro == null) {
					break;
				}

				msgErro(erro.toString());

				if (!solicitaLiberacoesFinalizadora(fv, erro)) {
					return;
				}
			}
		} finally {
			limpaLiberacoesPendentes(fv.getLiberacoes());
		}

		vendaService.setVendaAcrescimo(vendaAtual, acrescimo, percentual, TipoCompVendaItem.ACRESCIMOFINALIZADORA,
				String.valueOf(fv.getId()), true);

		vendaDao.update(vendaAtual);

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Cancels a payment entry chosen by id or by position. When no live entry remains the PDV
	 * returns from payment to item registration and the subtotal discounts and surcharges are
	 * cleared.
	 */
	public void operCancelaFinalizadora(long finalizadoraValorId) {
		PdvStatus pdvStatusAtual = null;
		if (validaVendaAtiva()) {
			return;
		}

		FinalizadoraValor fv = null;
		if (finalizadoraValorId != 0) {
			boolean confirma = confirma("Deseja realmente cancelar a finalizadora?");
			if (!confirma) {
				return;
			}

			for (FinalizadoraValor vi : vendaAtual.getFinalizadoras()) {
				if (vi.getId() == finalizadoraValorId) {
					fv = vi;
					break;
				}
			}
		} else {
			fv = solicitaFinalizadoraValor();
			if (fv == null) {
				return;
			}
		}

		try {
			Usuario autorizador = liberaFinalizadora(fv, Operacao.CANCELA_FINALIZADORA);
			if (autorizador == null) {
				return;
			}

			cancelaFinalizadora(autorizador, fv);
		} finally {
			limpaLiberacoesPendentes(fv.getLiberacoes());
		}

		if (vendaAtual.getFinalizadoras().isEmpty() || !temFinalizadoraValida()) {
			// se não tem mais finalizadora válida, deve voltar ao inicio
			pdvStatusAtual = PdvStatus.REGISTRANDO_FINALIZADORA;
			if (pdvDaldanor.getStatus().contains(pdvStatusAtual)) {
				pdvDaldanor.removeStatus(pdvStatusAtual);
			}

			pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;
			if (!pdvDaldanor.getStatus().contains(pdvStatusAtual)) {
				zeraAcrescimoDescontoVenda();
				pdvDaldanor.adicionaStatus(pdvStatusAtual);
				display(pdvStatusAtual.getDescricao().toUpperCase());
				limpaDados();
			}
		}

		tela.atualizaVenda(vendaAtual);
	}

	public boolean temFinalizadoraValida() {
		for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
			if (!finalizadora.isCancelado()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Turns an input packet into item registration. ENTRA, or BALANCA without an automatic scale,
	 * registers the typed code; VEZES stores a quantity and waits for a code or a description
	 * search; REGISTRA_ITEM registers directly. Returns true when the packet was consumed.
	 */
	public boolean pacoteRegistroDadosItem(EntradaDado.Dado pct) {
		teclaBalanca = pct.operacao == Operacao.BALANCA;

		// The scale key counts as an entry only without an automatic scale.
		Operacao[] operacoes = new Operacao[(teclaBalanca && !balancaAutomatica) ? 2 : 1];
		operacoes[0] = Operacao.ENTRA;
		if (teclaBalanca && !balancaAutomatica) {
			operacoes[1] = Operacao.BALANCA;
		}

		if (Utils.in(pct.operacao, (Object[]) operacoes)) {
			if (!StringUtil.nullOrEmpty(pct.asString())) {
				operRegistraItem(pct.asString(), multiplicandoItem ? qtdeInformada : 0, pct.dispositivo);
				return true;
			}
		} else if (pct.operacao == Operacao.VEZES) {
			// 5 VEZES then a code registers 5 units; ESC resets the quantity to 1.
			qtdeInformada = (pct.asDouble());
			do {
				pct = leEntrada(qtdeInformada + "x Cod/Mercadoria");

				if (pct.operacao == Operacao.ENTRA) {
					PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
					pacoteRegistraItem.setCodigo(pct.asString());
					pacoteRegistraItem.setQtde(qtdeInformada);
					pacoteRegistraItem.setDispositivo(pct.dispositivo);
					doRegistraItem(pacoteRegistraItem);
					pct.operacao = Operacao.ESC;
					qtdeInformada = 1;
					return true;

				} else if (pct.operacao == Operacao.ESC) {
					qtdeInformada = 1;
					return false;
				}

			} while (pct.operacao != Operacao.CONSULTA_MERCADORIA_DESCRICAO);

			// The flag makes the item picked in the search use qtdeInformada.
			multiplicandoItem = true;
			operacoesController.operConsultaMercadoriaDescricao();
			multiplicandoItem = false;

			return true;

		} else if (pct.operacao == Operacao.REGISTRA_ITEM) {
			String codigo = pct.asString();
			operRegistraItem(codigo, 0, pct.dispositivo);
			return true;
		}
		if (pct.operacao == Operacao.ESC) {
			qtdeInformada = 1;
		}
		return false;
	}


	/**
	 * Order entry: ENTRA loads the typed order or tab.
	 */
	public boolean pacoteRegistroDadosPedido(EntradaDado.Dado pct) {
		if (pct.operacao == Operacao.ENTRA) {
			carrinhoController.operCarregaPedidoComanda(pct.asString());
			return true;
		}
		return false;
	}
	/**
	 * Registers one item from a code; qtde 0 lets registraItem work out the quantity. The typed
	 * quantity is reset to 1 afterwards.
	 */
	public boolean operRegistraItem(String codigo, double qtde, DispositivoEntrada dispositivo) {
		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Início da rotina de registrando item.");

		PacoteRegistraItem pacote = new PacoteRegistraItem();
		pacote.setCodigo(codigo);
		pacote.setQtde(qtde);
		pacote.setDispositivo(dispositivo);
		boolean ret = doRegistraItem(pacote);

		qtde = 1;
		qtdeInformada = 1;

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Fim da rotina de registrando item.");

		return ret;
	}

	/**
	 * null on ESC, otherwise the typed code.
	 */
	private String solicitaMercadoria() {
		EntradaDado.Dado dado = solicitaDado("Informe o código da mercadoria:", TipoDado.NUMERO, (List)null);
		if (dado.isEsc()) {
			return null;
		}
		return dado.asString();
	}

	/**
	 * Wraps registraItem: an exception is logged and counts as failure, and success offers the
	 * suggested goods. On failure a sale left without items is removed and setCooAnterior is
	 * called, so an empty cupom does not stay open.
	 */
	private boolean doRegistraItem(PacoteRegistraItem dadoRegistraItem) {
		boolean ret = false;
		try {
			ret = registraItem(dadoRegistraItem);
			registraMercadoriaSugerida();
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}

		if (!ret) {
			display("REGISTRANDO ITEM");
			tela.limpaCamposItem();

			if (vendaAtual == null) {
				pdvLocal.limpaContexto();
				notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);

			} else if (vendaAtual.getItens().isEmpty()) {
				pdvLocal.limpaContexto();
				removeVenda(vendaAtual);
				pdvDaldanor.setCooAnterior();
				vendaAtual = null;
				removeStatus(PdvStatus.CUPOM_ABERTO);
				removeStatus(PdvStatus.REGISTRANDO_ITEM);
				notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);
			}
		}
		return ret;
	}

	/**
	 * Repairs pdvLocal when it lost the active sale while vendaAtual still holds one.
	 */
	private void verificaVendaAtiva() {
		if (vendaAtual != null && pdvLocal.getVendaAtiva() == null) {
			DaldanorLogger.error("ERRO GRAVE DETECTADO: VENDA ATIVA NULL, EFETUANDO CORREÇÃO");
			pdvLocal.setVendaAtiva(vendaAtual);
			pdvLocalDao.update(pdvLocal);
		}
	}

	/**
	 * Registers one item from a code, opening the sale if needed: decodes GS1 or scale labels,
	 * refuses expired goods, finds the goods, handles packs, age checks, weighing and
	 * multiplication, prices the item from the sale's table and inserts it with release retries.
	 * Returns true only when an item was added; a composition returns false after its children are
	 * registered.
	 */
	private boolean registraItem(PacoteRegistraItem pacoteRegistroItem) {
		String codigo = pacoteRegistroItem.getCodigo();
		double qtde = pacoteRegistroItem.getQtde();
		double valorTotal = pacoteRegistroItem.getValorTotal();
		DispositivoEntrada dispositivo = pacoteRegistroItem.getDispositivo();
		List<VendaItemElemento> itensElementos = pacoteRegistroItem.getItensElementos();

		if (qtdeLicencaExcedida()) return false;

		verificaVendaAtiva();

		if (!valida24Horas()) return false;

		Liberacao liberacaoMultiplicacao = null;

		// Child registrations may run while waiting for weight; other entries may not.
		if (!registrandoFilho && contemStatus(PdvStatus.AGUARDANDO_PESO)) {
			return false;
		}
		if (vendaAtual != null && !vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
			DaldanorLogger.error("Erro ao registrar item, situação venda - " + vendaAtual.getSituacao().getDescricao());
			return false;
		}

		if (!verificaStatus(PdvStatus.CAIXA_ABERTO) && !verificaStatus(PdvStatus.REGISTRANDO_ITEM)) {
			 return false;
		}

		// A new sale cannot start while a payment method's balance is above its withdrawal block
		// value.
		if (vendaAtual == null && atingiuValorBloqueioSangria()) {
			msgErro(configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA));
			return false;
		}

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Codigo da mercadoria: " + codigo);
		if (StringUtil.nullOrEmpty(codigo)) {
			codigo = solicitaMercadoria();
			if (codigo == null) {
				return false;
			}
		}
		// An empty code continues only when reselling the last item is enabled.
		if (StringUtil.nullOrEmpty(codigo) && !configRevenderUltimoItem) {
			return false;
		}

		// An empty code repeats the last item's code and quantity after confirmation.
		if (configRevenderUltimoItem && StringUtil.nullOrEmpty(codigo)
				&& vendaAtual != null && vendaAtual.getItens().size() > 0) {
			if (!confirma("Deseja revender o último item?")) {
				return false;
			}
			VendaItem ultimoItem = vendaAtual.getItens().get(vendaAtual.getItens().size()-1);
			codigo = ultimoItem.getCodigoInformado();
			qtde = ultimoItem.getQtde();
		}

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "busca da mercadoria, codigo "
				+ codigo + " / " + codigo.length());

		CodigoGS1 codigoGS1 = new CodigoGS1(codigo, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);

		if (codigoGS1.getCodigo() == null) {
			msgErro("Código informado não é válido: " + codigo);
			return false;
		}

		// Expiry and limit dates carried in the GS1 data block the sale when they are before
		// today.
		if (!configPermiteMercadoriaVencida) {
			Date validade = codigoGS1.getDataValidade();

			if (validade != null && validade.before(DateUtils.today())) {
				msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
				return false;
			}

			validade = codigoGS1.getDataLimite();

			if (validade != null && validade.before(DateUtils.today())) {
				msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
				return false;
			}
		}

		codigo = codigoGS1.getCodigo();

		if (codigo.length() > 18) {
			msgErro("Código da mercadoria não pode passar de 18 dígitos.");
			return false;
		}

		Mercadoria mercadoria = null;
		// When goods are found by the full informed code, the code stops being a scale label and
		// its value and quantity are zeroed.
		if (TiposUtl.isEtiquetaBalanca(codigoGS1.getCodigoInformado())) {
			mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), true);
			if (mercadoria != null) {
				codigoGS1.setEtiquetaBalanca(false);
				codigoGS1.setValor(0);
				codigoGS1.setQtde(0);
			}

			if (mercadoria == null) {
				mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), false);
			}
		}
		if (mercadoria == null) {
			mercadoria = operacoesController.buscaMercadoria(codigo);

			if (mercadoria == null) {
				msgErro("Mercadoria não cadastrada: " + codigo);
				notificaEvento(TipoEventoWorkFlow.ITEM_NAO_CADASTRADO, codigo);
				return false;
			}
		}

		mercadoriaAtual = mercadoria;
		String codigoInformado =  codigoGS1.getCodigoInformado();

		double qtdeEmbalagem = 1;

		// Packs can be registered as units: the unit goods replaces the pack and the quantity is
		// later multiplied by the pack size, so 1 box of 12 becomes 12 units.
		if (configRegistraCaixaEmUnidade && mercadoria.getQtdeEmbalagem() > 1 && !codigoGS1.isEtiquetaBalanca()) {
			Mercadoria tmp = operacoesController.buscaMercadoriaEmUnidade(mercadoria.getCodigoIntegracao());
			if (tmp != null) {
				mercadoriaAtual = tmp;
				qtdeEmbalagem = mercadoria.getQtdeEmbalagem();
				codigoInformado = mercadoriaAtual.getCodigo();
			}
		}

		// Self-checkout goods flagged to need a release for weight require an authoriser.
		if (pdvDaldanor.isSelfCheckout()
				&& mercadoria.getControlePesoSelf() == TipoControlePesoSelf.NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO) {
			Usuario autorizador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
			if (autorizador == null) return false;
		}

		PacoteDados18 dados18 = null;
		// Age-restricted goods need birth date and RG data, taken from the sale or asked; a
		// refusal stops registration.
		if (mercadoria.isDestinadoConsumidorMaior()) {
			dados18 = validaMercadoriaMaioridade(vendaAtual);

			if (dados18 == null) {
				return false;
			}
		}

		// Quantity and value from the label override those passed in.
		if (codigoGS1.getQtde() > 0) {
			qtde = codigoGS1.getQtde();
		}

		if (codigoGS1.getValor() > 0) {
			valorTotal = codigoGS1.getValor();
		}

		if (balanca != null) {
			if (mercadoria.isBalanca()) {
				// Scale goods without weight or value from the code read the scale when it is
				// automatic or the scale key was used, else take 1; zero weight aborts.
				if (qtde == 0 && codigoGS1.getValor() == 0) {
					tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, mercadoria.getDescricaoReduzida());
					tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO,
							codigoGS1.getCodigoInformado() + " " + mercadoria.getDescricaoReduzida());

					if (balancaAutomatica) {
						qtde = aguardaPeso();
					} else if (teclaBalanca) {
						qtde = aguardaPeso();
					} else {
						qtde = 1;
					}
					if (qtde == 0) {
						tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, "");
						tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, "");
						return false;
					}
					qtdeInformada = qtde;
				}
			} else if (teclaBalanca) {
				msgErro("A mercadoria digitada não é de balança");
				return false;
			}
		}
		// Label type 1 with non-fractional scale goods multiplies the quantity by 1000: 0.350
		// becomes 350.
		if (codigoGS1.isEtiquetaBalanca() && mercadoria.isBalanca() && !mercadoria.isFracionada() && configGetiquetaTipoBalanca == 1) {
			qtde*=1000;
		}

		// Weighed or fractional goods still without quantity or value ask for it; other goods
		// default to 1.
		if ((mercadoria.isBalanca() || mercadoria.isFracionada()) && qtde == 0 && valorTotal == 0) {
			Double qtdeTemp = solicitaNumero("Informe a quantidade", null);
			qtde = qtdeTemp == null ? 0 : qtdeTemp;
			qtdeInformada = qtde;
		}
		if (!mercadoria.isBalanca() && qtde == 0) {
			qtde = 1;
			qtdeInformada = 1;
		}

		Venda venda = vendaAtual;

		// The sale is opened only now, after the goods passed every check.
		if (venda == null) {
			venda = abreVenda(dados18);
			if (venda == null) {
				return false;
			}
		}

		// Fills the age data on an existing sale that has none yet.
		if (dados18 != null && vendaAtual.getDataNascimentoCliente() == null) {
			vendaAtual.setRgCliente(dados18.getRg());
			vendaAtual.setDataNascimentoCliente(dados18.getDataNascimento());
		}

		Tuple2<Liberacao, Boolean> tuple2 = validaQtdeMultiplicacao(qtde, mercadoria);
		liberacaoMultiplicacao = tuple2.a;

		if (tuple2.b) {
			return false;
		}

		int tabelaPrecoCdg = venda.getTabelaPreco().getCodigo();

		double preco1 = 0;
		// Composition children take their price from the composition price at level 1; otherwise
		// the goods' level 1 price.
		if (mercadoriaCodigoComposicaoAtual != null) {
			//preco obrigatoriamente com nivel 1, pois é composição
			MercadoriaComposicaoPreco mp1 = Dao.getDao(MercadoriaComposicaoPrecoDao.class)
					.buscaEntidade(mercadoriaCodigoComposicaoAtual, mercadoria.getId(), 1);
			if (mp1 != null) {
				preco1 = mp1.getValor();
			}
		}
		if (preco1 == 0) {
			preco1 = mercadoria.getPrecoAtual(1);
		}

		if (preco1 == 0) {
			msgErro("Não existe preço definido para a mercadoria");
			return false;
		}

		double precoAtual = 0;

		// Table 1 uses price 1. With GER_COMPORTAMENTO_TABELA_PRECO 2, other tables also charge
		// price 1 and the difference becomes an item discount later; otherwise the table's own
		// price applies.
		if (tabelaPrecoCdg == 1) {
			precoAtual = preco1;
		} else if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
			precoAtual = preco1;
			if (codigoGS1.getValor() == 0) {
				// A passed total is discarded so it is recomputed at price 1.
				valorTotal = 0;
			}
		} else {
			precoAtual = mercadoria.getPrecoAtual(tabelaPrecoCdg);
		}

		boolean recalculouPreco = false;
		// Price labels under another table: quantity is derived from the label value at price 1,
		// then repriced at the table price. Label 10.00 with price 1 at 20.00 and table price
		// 18.00 gives 0.5 and 9.00.
		if (tabelaPrecoCdg > 1 && codigoGS1.isEtiquetaBalanca()
				&& EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) == EtiquetaTipo.PRECO) {
			if (preco1 != precoAtual) {
				qtde = MathUtil.round4(valorTotal/preco1);
				valorTotal = MathUtil.roundAbnt(qtde*precoAtual);
				recalculouPreco = true;
			}
		}

		//considerar valor total informado pela etiqueta
		if (!recalculouPreco) {
			// Otherwise the label or passed value wins, or quantity times price; non-weight labels
			// derive the quantity as value over price: 7.50 at 15.00 gives 0.5.
			valorTotal = valorTotal == 0 ? MathUtil.roundAbnt(qtde * precoAtual) : valorTotal;

			qtde = codigoGS1.isEtiquetaBalanca()
					&& EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) != EtiquetaTipo.PESO
					? MathUtil.round4(valorTotal / precoAtual)
					: qtde;
		}

		VendaItem item = VendaItem.newVendaItem();
		// The unit price is the catalogue's, also for weighed items; an order's item keeps its own value.
		if (pacoteRegistroItem.getValorTotal() == 0) {
			item.setValorUnitarioDisplay(precoAtual);
		}
		// A box of 12 totalling 36.00 becomes 12 units shown at 3.00.
		if (qtdeEmbalagem > 1) {
			qtde *= qtdeEmbalagem;
			item.setValorUnitarioDisplay(valorTotal/qtde);
		}
		item.setVenda(venda);
		item.setMercadoria(mercadoriaAtual);
		item.setCodigoInformado(codigoInformado);
		item.setTabelaPreco(venda.getTabelaPreco());
		item.setCompostoInformado(mercadoriaCodigoComposicaoAtual);
		item.setDispositivoEntrada(dispositivo);
		// Children record the number of compositions typed.
		item.setQtdeComposicao(mercadoriaCodigoComposicaoAtual != null ? qtdeInformada : 0);

		// A composition parent is not inserted: its children are registered with the composition
		// context set, which is cleared in finally.
		if (mercadoriaAtual.getTipo() == TipoMercadoria.COMPOSICAO
				&& !mercadoriaAtual.isBalanca()
				) {
			mercadoriaCodigoComposicaoAtual = codigo;

			try {
				mercadoriaComposicaoAtual = mercadoriaAtual;
				carregaItemComposicao(item);
			} finally {
				mercadoriaCodigoComposicaoAtual = null;
				mercadoriaComposicaoAtual = null;
				item.getMercadoria().limpaComposicao();
			}
			return false;
		}

		// Children show their unit price as total over quantity.
		if (mercadoriaComposicaoAtual != null) {
			item.setCompostoMercadoria(mercadoriaComposicaoAtual);
			item.setValorUnitarioDisplay(valorTotal/qtde);
		}

		item.setQtde(qtde);
		item.setValorTotal(valorTotal);

		MercadoriaPreco precoOferta = mercadoria.getMercadoriaPreco(tabelaPrecoCdg);
		// Offer flag only for items outside compositions with a positive offer price in the table.
		item.setMercadoriaOferta(
				mercadoriaComposicaoAtual == null
						&& precoOferta != null
						&& precoOferta.getPrecoOferta() > 0);

		item.setVendedor(venda.getVendedor());
		item.setElementoPrincipal(pacoteRegistroItem.getElementoPrincipal());

		// A tax setup failure aborts before the insert.
		if (!setTributosItem(item)) {
			return false;
		}

		MsgErro erro;

		// Each releasable error asks for the release and tries the insertion again.
		do {
			erro = insereItem(item);

			if (erro == null) {
				if (liberacaoMultiplicacao != null) {
					liberacaoMultiplicacao.setComplemento("Liberação multiplicação mercadoria");
					liberacaoMultiplicacao.setReferenciaId(item.getId());
					item.getLiberacoes().add(liberacaoMultiplicacao);
				}

				// When the goods have associated goods and validaVendaItemVasilhame returns false,
				// the associated goods are registered as a child item.
				if (item.getMercadoria().getMercadoriaAssociadaId() > 0 && !validaVendaItemVasilhame(item)) {
					resgistraItemVasilhame(item);
				}

				if (itensElementos != null) {
					for (VendaItemElemento itemElemento : itensElementos) {
						itemElemento.setVendaItemId(item.getId());
						Dao.getDaoMov(VendaItemElementoDao.class).insert(itemElemento);
					}
				}

				// Item promotions apply at once unless an order is loading or promotions wait for
				// totalisation.
				if (pedido == null && !configAplicaPromocaoTotalizacao) {
					promocaoService.aplicaPromocaoItem(item);
				}

				if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
					aplicaDiferencaDescontoTabelaPreco(item, item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg), qtde);
				}

				if (promocaoService.isAtualizarVenda()) {
					tela.atualizaVenda(venda);
				} else {
					if (pacoteRegistroItem.isAdicionaItemGrid()) {
						tela.adicionaItem(item);
					}
					tela.atualizaFinalizacao(venda);
				}

				notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, item);
				exibeMercadoriaDisplay(mercadoria, qtde, valorTotal);
				tela.atualizaControlesStatus();

				return true;

			} else if (!erro.isContemMensagem()) {
				return false;
			} else {
				msgErro(erro.toString());

				if (erro.getMensagem() == null) {
					return false;
				}
			}
		} while (solicitaLiberacoesItem(item, erro));

		return false;
	}


	/**
	 * Registers the associated goods as a child item with the same quantity, or the container
	 * service's partial quantity when it processed only part; the partial state is reset
	 * afterwards.
	 */
	public void resgistraItemVasilhame(VendaItem vendaItem) {
		try {
			registrandoFilho = true;

			PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
			pacoteRegistraItem.setCodigo(vendaItem.getMercadoria().getMercadoriaAssociada().getCodigo());
			pacoteRegistraItem.setQtde(vendaItem.getQtde());
			if (vasilhameService.getProcessouParcial()) {
				if (vasilhameService.getQtdeVasilhameAux() != vendaItem.getQtde()) {
					pacoteRegistraItem.setQtde(vasilhameService.getQtdeVasilhameAux());
					doRegistraItem(pacoteRegistraItem);
				} else {
					doRegistraItem(pacoteRegistraItem);
				}
			} else {
				doRegistraItem(pacoteRegistraItem);
			}

		} finally {
			registrandoFilho = false;
			vasilhameService.setProcessouParcial(false);
			vasilhameService.setQtdeVasilhameAux(0);
		}
	}

	/**
	 * Checks quantities other than 1 for unweighed goods outside compositions and orders. INATIVO
	 * refuses, ATIVO enforces a maximum, ATIVOAUTENTICACAO also needs a
	 * LIBERA_MULTIPLICACAO_MERCADORIA release, returned for the caller to attach. b is true on
	 * refusal.
	 */
	private Tuple2<Liberacao, Boolean> validaQtdeMultiplicacao(double qtde, Mercadoria mercadoria) {
		boolean emErro = false;
		Liberacao liberacaoMultiplicacao = null;
		Tuple2<Liberacao, Boolean> tuple = new Tuple2<Liberacao, Boolean>();

		Double qtdeMaxMultiplicacao = mercadoria.getQtdeMaxMultiplicacao();
		if (qtde != 1 && !mercadoria.isBalanca() && mercadoria.getMultiplicacao() != null && mercadoriaCodigoComposicaoAtual == null && pedido == null) {
			switch (mercadoria.getMultiplicacao()) {
				case INATIVO:
					msgErro("Mercadoria não aceita multiplicação.");
					emErro = true;
					break;
				case ATIVO:
					// A missing or zero goods maximum falls back to the configuration; a final 0
					// means no maximum.
					if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao == 0) {
						qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
						qtdeMaxMultiplicacao = qtdeMaxMultiplicacao == null ? 0 : qtdeMaxMultiplicacao;
					}

					if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0) {
						msgErro("Quatidade máxima de multiplicação atingida.");
						emErro = true;
					}
					break;

				case ATIVOAUTENTICACAO:
					if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao == 0) {
						qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
						qtdeMaxMultiplicacao = qtdeMaxMultiplicacao == null ? 0 : qtdeMaxMultiplicacao;
					}

					if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0) {
						msgErro("Quatidade máxima de multiplicação atingida.");
						emErro = true;
					}

					if (!emErro) {
						liberacaoMultiplicacao = solicitaLiberacao(Operacao.LIBERA_MULTIPLICACAO_MERCADORIA);
						if (liberacaoMultiplicacao == null) {
							msgErro("Liberação não permitida");
							emErro = true;
						}
					}
					break;
			}
		}

		tuple.a = liberacaoMultiplicacao;
		tuple.b = emErro;

		return tuple;
	}


	/**
	 * Reuses the age data of a sale that has a birth date or a LIBERA_MERCADORIA_DESTINADA_MAIOR
	 * release; otherwise asks, prefilled from the context. null means refused.
	 */
	private PacoteDados18 validaMercadoriaMaioridade(Venda venda) {

		PacoteDados18 dados18 = null;
		boolean semVenda = venda == null;
		boolean semLiberacao = semVenda || venda.getLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR) == null;

		if (!semVenda && (venda.getDataNascimentoCliente() != null || !semLiberacao)) {
			if (venda.getDataNascimentoCliente() != null || !semLiberacao) {
				dados18 = new PacoteDados18();
				dados18.setRg(venda.getRgCliente());
				dados18.setDataNascimento(venda.getDataNascimentoCliente());
			}
		} else {
			dados18 = new PacoteDados18();
			dados18.setRg(pdvLocal.getCtxRgCliente());
			dados18.setDataNascimento(pdvLocal.getCtxDataNascimentoCliente());
			dados18 = solicitaDadosMaior18(dados18);
		}
		return dados18;
	}

	/**
	 * Tax setup for one item; an error text is shown and false returned.
	 */
	public boolean setTributosItem(VendaItem item) {
		String erro = tributoItemService.setTributosItem(item);
		if (erro != null) {
			msgErro(erro);
			return false;
		}
		return true;
	}

	/**
	 * Recomputes taxes for each live item and rebuilds its commission row, zeroing commission on
	 * cancelled items.
	 */
	private void recalculaTributos() {
		for (VendaItem item : vendaAtual.getItens()) {
			if (!item.isCancelado()) {
				setTributosItem(item);
				vendaItemDao.update(item);
			}

			//ajusta comissao dos itens
			if (item.getItemCompValor(TipoCompVendaItem.COMISSAOVENDEDOR) != null) {
				Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();
				if (!item.isCancelado()) {
					double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
					aplicaComissaoItem(item, comissao, vendedor.getComissao());
				} else {
					aplicaComissaoItem(item, 0d, vendedor.getComissao());
				}
			}
		}
	}


	/**
	 * Warns about age-restricted goods, asks and checks the birth date when configured (under 18
	 * refuses), then asks the RG per GER_SOLICITAR_RG_BEBIDAS: optional may be skipped with ESC,
	 * mandatory refuses ESC and re-asks on empty.
	 */
	private PacoteDados18 solicitaDadosMaior18(PacoteDados18 dados18) {

		if (!configService.asBoolean(Configs.SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR))
			alertaDialogo("MERCADORIA DESTINADO A MAIORES DE 18 ANOS");

		//Solicitando data nascimento
		if (configSolicitaDataCliente) {
			if (dados18.getDataNascimento() == null) {
				while (true) {
					EntradaDado.Dado dado = solicitaDado("DATA DE NASCIMENTO:", TipoDado.DATA, "");
					if (dado.isEsc()) {
						return null;
					} else {
						Date dataNasc = dado.asDate();
						if (dataNasc == null) {
							alertaDialogo("Data nascimento inconsistente");
							continue;
						} else {
							dados18.setDataNascimento(dataNasc);
							break;
						}
					}
				}
			}

			if (DateUtils.yearsInterval(dados18.getDataNascimento(), new Date()) < 18) {
				alertaDialogo("Menor que 18 anos");
				return null;
			}
		}
		/* SOLICITANDO RG */
		if (StringUtil.nullOrEmpty(dados18.getRg())) {
			TipoSolicitacaoRG rg = TipoSolicitacaoRG.fromCodigo(configService.asInt(Configs.GER_SOLICITAR_RG_BEBIDAS));
			if (rg != TipoSolicitacaoRG.NAO_SOLICITAR) {
				boolean isObrigatorio = rg == TipoSolicitacaoRG.OBRIGATORIO;

				while (true) {
					EntradaDado.Dado solicitaRg = solicitaDado("INFORME RG:", TipoDado.RG, "");
					if (solicitaRg.isEsc()) {
						dados18 = isObrigatorio ? null : dados18;
						break;
					} else {
						String rgS = solicitaRg.asString();
						if (isObrigatorio && rgS.isEmpty()) {
							alertaDialogo("RG obrigatório");
							continue;
						} else {
							dados18.setRg(rgS);
							break;
						}
					}
				}
			}
		}
		return dados18;
	}

	/**
	 * Attended PDVs only: true when a payment method's balance exceeds its positive block value.
	 */
	private boolean atingiuValorBloqueioSangria() {
		boolean pass = false;
		if (!pdvDaldanor.isSelfCheckout()) {
			List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
			for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
				Finalizadora finalizadora = tuple2.a;
				Double valor = tuple2.b;
				if (finalizadora.getValorBloqueioSangria() > 0) {
					if (valor > finalizadora.getValorBloqueioSangria()) {
						pass = true;
						break;
					}
				}
			}
		}
		return pass;
	}

	/**
	 * Same test against the warning value.
	 */
	private boolean atingiuValorAvisoSangria() {
		boolean pass = false;
		if (!pdvDaldanor.isSelfCheckout()) {
			List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
			for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
				Finalizadora finalizadora = tuple2.a;
				Double valor = tuple2.b;
				if (finalizadora.getValorAvisoSangria() > 0) {
					if (valor > finalizadora.getValorAvisoSangria()) {
						pass = true;
						break;
					}
				}
			}
		}
		return pass;
	}


	/**
	 * Registers a payment with the chosen method. When no entry resulted or it did not stay in the
	 * sale, payment-method value rows on items are removed; an exception does the same before
	 * trataErro.
	 */
	public void operRegistraFinalizadora(Finalizadora finalizadora) {
		try {
			if (finalizadora.isDesconsideraDadosCrm())
				removeDadosCrm();

			validaVendaAtiva();
			FinalizadoraValor ret = doRegistraFinalizadora(finalizadora, vendaAtual, null);
			if (ret == null || vendaAtual != null && !vendaAtual.getFinalizadoras().contains(ret))
				removeDescontoAcrescimoFinalizadora();

		} catch (Exception e) {
			removeDescontoAcrescimoFinalizadora();
			DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
			trataErro(e);
		}
	}

	/**
	 * Changes the sale's seller if the operator may; items keep their own seller.
	 */
	public void operTrocaVendedorVenda() {
		if (vendaAtual == null) {
			msgErro("Não existe venda para informar o vendedor");
			return;
		}

		if (!opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_VENDA, operadorAtivo())) {
			msgErro("Troca do vendedor da venda não permitida.");
			return;
		}

		Usuario vendedor = solicitaVendedor();
		if (vendedor != null) {
			vendaAtual.setVendedor(vendedor);
			tela.atualizaControlesStatus();
			vendaDao.update(vendaAtual);
		}
	}

	/**
	 * Changes one item's seller and recomputes its commission with the new seller's percentage.
	 */
	public void operTrocaVendedorItemVenda() {
		if (vendaAtual == null) {
			msgErro("Não existe venda para informar o vendedor");
			return;
		}

		if (!opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_ITEM, operadorAtivo())) {
			msgErro("Troca do vendedor do item não permitida.");
			return;
		}

		VendaItem item = solicitaItem();
		if (item != null) {
			Usuario vendedor = solicitaVendedor();
			if (vendedor != null) {
				item.setVendedor(vendedor);
				vendaItemDao.update(item);

				double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
				aplicaComissaoItem(item, comissao, vendedor.getComissao());
			}
		}
	}

	/**
	 * Finds a sale: the last closed one, a sale of another PDV by date, PDV and COO through the
	 * server, or a local sale by COO falling back to cooCancelado. Returns null when the operator
	 * gives up or nothing matches.
	 */
	public Venda pesquisaVenda(boolean buscaServidor, boolean buscaUltimaVenda) {
		Date data = null;
		Integer coo = null;
		Venda venda = null;
		//pergunta se é pra buscar a ultima venda fechada
		if (buscaUltimaVenda) {
			if (this.confirma("Deseja buscar a ultima venda finalizada?")) {
				venda = getUltimaVenda();
				if (venda != null)
					return venda;
			}
		}
		//pergunta se é pra buscar a venda em outro pdv
		if (buscaServidor) {
			if (this.confirma("Deseja buscar em outro PDV?")) {
				venda = null;

				while (true) {
					EntradaDado.Dado dado = solicitaDado("Informe a data da venda:", TipoDado.DATA, "");
					if (dado.isEsc()) {
						return null;
					} else {
						Date dataVenda = dado.asDate();
						if (dataVenda == null) {
							alertaDialogo("Data da venda inconsistente");
						} else {
							data = dataVenda;
							break;
						}
					}
				}

				Integer pdv = this.solicitaInteiro("Informe o PDV");

				coo = this.solicitaInteiro("Informe o COO");

				venda = DaldanorSincronizacao.getInstance().buscaVendaOutroPdv(coo, pdv, data);
				if (venda == null) {
					msgErro("Venda não encontrada: " + coo);
					return null;
				} else {
					return venda;
				}
			}
		}
		//pede o COO
		coo = this.solicitaInteiro("Informe o COO");
		if (coo != null && coo != 0) {
			//busca a venda fechada, ou caso não encontre busca a venda cancelada
			venda = vendaDao.findByAttribute("coo", coo);
			if (venda == null) venda = vendaDao.findByAttribute("cooCancelado", coo);
			if (venda == null) {
				msgErro("Venda não encontrada: " + coo);
				return null;
			}
			return venda;
		}

		return null;
	}

	private Venda getUltimaVenda() {
		// Latest closed sale; the id breaks ties between equal times.
		return vendaDao.firstResult(" situacao = " + VendaSituacao.FECHADA.getCodigo() + " order by dataHora desc, id desc ");
	}

	/**
	 * Copies the items of a found sale into a new sale after a RECUPERA_CUPOM release.
	 * Age-restricted goods make the operator provide age data or cancel the new sale. Items and
	 * their value rows are inserted again with new ids.
	 */
	public void operRecuperaCupom() {

		if (vendaAtual != null) {
			msgErro("Não é possível recuperar a venda, já existe uma venda ativa.");
			return;
		}

		PacoteDados18 dados18;
		Venda vendaRecuperada = null;
		Venda vendaNova = null;

		vendaRecuperada = pesquisaVenda(true, true);
		if (vendaRecuperada != null) {
			if (!vendaRecuperada.getItens().isEmpty()) {
				Liberacao lib = solicitaLiberacao(Operacao.RECUPERA_CUPOM);
				if (lib == null) return;
				vendaNova = abreVenda(null);
				//valida a maioridade do cliente quando houver mercadoria destinada a maiores
				dados18 = null;
				for (VendaItem item : vendaRecuperada.getItens()) {
					if (item.getMercadoria().isDestinadoConsumidorMaior() && dados18 == null) {
						do {
							dados18 = validaMercadoriaMaioridade(vendaNova);

							if (dados18 == null) {
								if (confirma("Deseja cancelar a operação?")) {
									cancelaOperRecuperaCupom(vendaNova);
									return;
								}
							}

						} while (dados18 == null);
						if (dados18 != null && dados18.getDataNascimento() != null) {
							vendaNova.setRgCliente(dados18.getRg());
							vendaNova.setDataNascimentoCliente(dados18.getDataNascimento());
						}
					}
					validaVendaItem(item, false);
					item.setId(null);
					item.setVenda(vendaNova);
					vendaNova.getItens().add(item);
					vendaItemDao.insert(item);
					//  Gerar o id de cada valor
					for (VendaItemCompValor comp : item.getValores()) {
						comp.setId(null);
						comp.setVendaItem(item);
						Dao.getDaoMov(VendaItemCompValorDao.class).insert(comp);
					}

				}

				vendaNova.getLiberacoes().add(lib);

				persisteLiberacoes(vendaNova);
			} else msgErro("Venda recuperada não possui itens.");
		}
		if (vendaNova != null) {
			vendaAtual = vendaNova;
			if (!aplicaPromocaoNaTotalizacao) promocaoService.aplicaPromocaoVenda(vendaAtual);
			tela.atualizaVenda(vendaAtual);
			display(pdvDaldanor.statusAtual().getDescricao().toUpperCase());
		}
	}

	/**
	 * Deletes the copied items and cancels the new sale.
	 */
	private void cancelaOperRecuperaCupom(Venda venda) {
		if (venda == null) return;

		for (VendaItem item : venda.getItens())
			vendaItemDao.delete(item);

		venda.getItens().clear();

		operCancelaVenda();
	}


	// Zera o desconto/acrescimo do subtotal da venda
	public void zeraAcrescimoDescontoVenda() {
		// Only for an open sale with an open fiscal record.
		if (vendaAtual == null || vendaAtual.getSituacao() != VendaSituacao.ABERTA || vendaAtual.getVendaSATNFCe(VendaSituacao.ABERTA) == null)
			return;

		vendaAtual.limpaDescontosAcrescimosSubTotal();

		//Remove as informações capturadas do CRM
		vendaAtual.limpaDadosCrm();

		//Remover o cashabck
		if (CrmService.getInstance().isServicoAtivo(pdvDaldanor.getPdv())) {
			// Cashback reversal repeats while it fails and the operator asks to try again.
			while (true) {
				String erroEstornoCashback = CrmService.getInstance().estornaCashback(vendaAtual);
				if (erroEstornoCashback != null) {
					msgErro(erroEstornoCashback);

					boolean tentarNovamente = confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?");
					if (tentarNovamente)
						continue;
					else
						break;
				} else {
					break;
				}
			}
			display("REGISTRANDO ITEM");
		}

		//Limpa as promoções em memória da venda
		if (aplicaPromocaoNaTotalizacao)
			promocaoService.limpaPromocaoMemoria(vendaAtual);

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Clears CRM data from the sale and drops the CRM receipt cookie.
	 */
	public void removeDadosCrm() {
		if (vendaAtual == null) return;

		vendaAtual.limpaDadosCrm();

		pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);

		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Requires a WorkFlowSelfService; an authoriser releases the weight check.
	 */
	public void operLiberaPesoSelf() {
		WorkFlowSelfService wf = obterWorkFlowSelfService();
		if (wf == null)
			return;

		Usuario liberador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
		if (liberador != null)
			wf.liberaPeso(liberador);
	}

	/**
	 * Tare needs a release, which is persisted and sent.
	 */
	public void operTaraBalanca() {
		WorkFlowSelfService wf = obterWorkFlowSelfService();
		if (wf == null)
			return;

		Liberacao lib = solicitarLiberacao(Operacao.TARA_BALANCA);
		if (lib != null) {
			wf.executaOperTara(lib.getLiberador());
			persisteEnviaLiberacao(lib);
		}
	}

	/**
	 * Releases weight during the cupom before asking for the release, then stores the release on
	 * the sale.
	 */
	public void operLiberaPesoSelfCupom() {
		WorkFlowSelfService wf = obterWorkFlowSelfService();
		if (wf == null)
			return;

		wf.liberaPesoDuranteCupom();
		Liberacao lib = solicitarLiberacao(Operacao.LIBERA_PESO_SELF_CUPOM);
		if (lib != null) {

			vendaAtual.getLiberacoes().add(lib);
			persisteLiberacoes(vendaAtual);
		}
	}

	/**
	 * The release stored on the sale later lets validaMercadoriaMaioridade reuse it instead of
	 * asking.
	 */
	public void operLiberaMercadoriaDestinadaMaior() {
		WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();
		if (wf == null) {
			msgErro("Operação válida somente para Self Checkout");
			return;
		}

		Liberacao lib = solicitarLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR);
		if (lib != null) {
			wf.operLiberaMercadoriaDestinada();

			vendaAtual.getLiberacoes().add(lib);

			persisteLiberacoes(vendaAtual);
		}
	}

	/**
	 * solicitaLiberacao with an error shown on refusal.
	 */
	private Liberacao solicitarLiberacao(Operacao operacao) {
		Liberacao lib = solicitaLiberacao(operacao);
		if (lib == null) {
			msgErro("Informe um liberador");
			return null;
		}

		return lib;
	}

	/**
	 * instanceof is false for null, so the later null check is not reached with null.
	 */
	private WorkFlowSelfService obterWorkFlowSelfService() {
		if (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfService)) {
			msgErro("Operação válida somente para Self Checkout");
			return null;
		}

		WorkFlowSelfService wf = (WorkFlowSelfService) pdvDaldanor.getWorkFlowSelfServiceBasico();
		if (wf == null) {
			msgErro("Operação válida somente para Self Checkout");
			return null;
		}

		return wf;
	}

	public void operLiberaEsteiraCupom() {
		doOperliberaEsteira(Operacao.LIBERA_ESTEIRA_CUPOM);
	}

	public void operLiberaEsteira() {
		doOperliberaEsteira(Operacao.LIBERA_ESTEIRA);
	}



	/**
	 * Both variants request LIBERA_ESTEIRA; the argument only chooses which workflow call runs.
	 */
	private void doOperliberaEsteira(Operacao liberaEsteira) {
		if  (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfServiceEsteira)) {
			msgErro("Operação válida somente para Self Checkout com esteira");
			return;
		}
		WorkFlowSelfServiceEsteira wf = (WorkFlowSelfServiceEsteira) pdvDaldanor.getWorkFlowSelfServiceBasico();
		if (wf == null) {
			msgErro("Operação válida somente para Self Checkout com esteira");
			return;
		}
		Liberacao lib = solicitarLiberacao(Operacao.LIBERA_ESTEIRA);
		if (lib != null) {
			if (liberaEsteira == Operacao.LIBERA_ESTEIRA) {
				wf.liberaEsteira(lib.getLiberador());
			}else if (liberaEsteira == Operacao.LIBERA_ESTEIRA_CUPOM) {
				wf.liberaEsteiraCupom(lib.getLiberador());
			}
			if(vendaAtual != null){
				vendaAtual.getLiberacoes().add(lib);
				persisteLiberacoes(vendaAtual);
			}
		}
	}

	/**
	 * Pauses the PDV until ESC and the operator's password; without a password an authoriser's
	 * release returns without closing the wait dialog.
	 */
	public void operBloqueiaTela() {
		boolean exibeDialogoAguardaDado = pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch());
		String senha = null;
		while (senha == null) {
			if (exibeDialogoAguardaDado) {
				tela.mostraMensagemAguardaDado("Em Pausa - Pressione cancelar para retornar");
			}
			display("Em Pausa - Pressione ESC para retornar");
			aguardaEsc();
			senha = solicitaSenha(UsuarioTipo.OPERADOR, operadorAtivo());
			if (senha == null) {
				Usuario liberador = solicitaAutorizador(Operacao.LIBERA_BLOQUEIO_TELA);
				if (liberador != null) {
					return; //libera visualização
				}
			}
		}
		tela.fechaMensagemAguardaDado();
	}

	/**
	 * Registers each child of a composition as its own item, scaled by qtdeInformada and using the
	 * child's store price. Falls back to table 1 when the item's table has no composition;
	 * children without a store price are skipped with an error.
	 */
	public void carregaItemComposicao(VendaItem item) {
		// Verifica se existe Composição
		Mercadoria mercadoria = item.getMercadoria();
		List<MercadoriaComposicao> mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
		if (Utils.nullOrEmpty(mercadoriasComposicao)) {
			//mercadoria pode ter composição por outra tabela de preço , buscaremos pelo padrão
			TabelaPreco tpPadrao =  tabelaPrecoDao.find(1);
			mercadoria.limpaComposicao();
			mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, tpPadrao);
		}
		try {
			registrandoFilho = true;
			for (MercadoriaComposicao mercadoriaComposicao : mercadoriasComposicao) {
				MercadoriaComposicaoPreco preco = mercadoriaComposicao.getPreco(loja);
				if (preco == null) {
					msgErro("Mercadoria da composição sem preço para loja: " + loja.getCodigo());
					continue;
				}
				PacoteRegistraItem pacote = new PacoteRegistraItem();
				pacote.setCodigo(preco.getMercadoriaComposicao().getMercadoria().getCodigo());
				// 2 compositions of a child with quantity 3 at 1.50 give quantity 6 and total
				// 9.00.
				pacote.setQtde(preco.getQtde() * qtdeInformada);
				pacote.setValorTotal(preco.getValor() * preco.getQtde() * qtdeInformada);
				doRegistraItem(pacote);
			}
		}finally {
			registrandoFilho = false;
		}
	}

	/**
	 * Loads an order or tab from the server into the sale. LEITURA_DIGITACAO_PEDIDO_COMANDA 1
	 * strips a check digit, 2 validates it modulo 10 first. Several matches, or one with
	 * confirmation configured, open a selection. Each live order item is registered at its own
	 * total with its discount, surcharge and seller, then order-level values apply and promotions
	 * run.
	 */
	public void operCarregaPedidoComanda(String codigoPedido) {
		List<Pedido> pedidosServidor = null;
		EntradaDado.Dado pedidoDigitadoSelecionado = null;
		Pedido pedidoSelecionado = null;
		try {
			while (true) {
				if (StringUtil.nullOrEmpty(codigoPedido)) {
					EntradaDado.Dado pedidoComanda = solicitaDado("Pedido / Comanda:", TipoDado.INTEIRO, "");
					if (pedidoComanda.isEsc()) {
						return;
					}
					codigoPedido = pedidoComanda.asString();
					if (StringUtil.nullOrEmpty(codigoPedido) && pdvDaldanor.isTerminalPagamento()) {
						msgErro("Obrigatório informar um pedido");
						return;
					}
				}

				tela.mostraMensagemProcessando("Aguarde, pesquisando pedido...");
				int modoDigitoVerificador = configService.asInt(Configs.LEITURA_DIGITACAO_PEDIDO_COMANDA);

				if (modoDigitoVerificador == 1) {
					// 12345 becomes 1234.
					codigoPedido = codigoPedido.substring(0, codigoPedido.length() - 1);
				} else if (modoDigitoVerificador == 2) {
					if (!TiposUtl.validaModulo10(codigoPedido)) {
						msgErro("Dígito verificador não é válido");
						return;
					}
					codigoPedido = codigoPedido.substring(0, codigoPedido.length() - 1);
				}

				pedidosServidor = DaldanorSincronizacao.getInstance().buscaPedidoComanda(codigoPedido);
				tela.fechaMensagemProcessando();
				if (pedidosServidor.size() > 1 || (configConfirmacaoPesquisaPedido && pedidosServidor.size() > 0)) {
					List<Tuple2<Integer, String>> pedidosExibir = new ArrayList<>();

					for (Pedido item : pedidosServidor) {
						String texto = String.valueOf(item.getCodigoAuxiliar());
						texto = StringUtil.concatenaEspacoString(texto, texto.trim().length() - 11, false) + " - ";

						if (StringUtil.nullOrEmpty(item.getCpfCnpj())) {
							texto += StringUtil.concatenaEspacoString("sem cpf ou cnpj", 3, false);
						} else {
							String cpfCnpj = item.getCpfCnpj().replace(".", "").replace("-", "").replace("/", "").trim();

							texto += FormattersUtils.getCpfCnpjfMask(cpfCnpj);
						}
						texto += " - " + MathUtil.formataValorMonetario(Double.valueOf(item.getValorLiquido()));
						pedidosExibir.add(new Tuple2<Integer, String>(Integer.parseInt(String.valueOf(item.getCodigoAuxiliar())),
								texto));
					}

					while (true) {
						pedidoDigitadoSelecionado = solicitaOpcaoDado("Selecione um Pedido / Comanda", pedidosExibir);
						if (pedidoDigitadoSelecionado.isEsc()) {
							return;
						}
						boolean pedidoEncontrado = false;

						for (Tuple2<Integer, String> digitado : pedidosExibir) {
							if (digitado.a != pedidoDigitadoSelecionado.asInt()) {
								continue;
							}
							for (Pedido pedido : pedidosServidor) {
								if (pedido.getCodigoAuxiliar() == pedidoDigitadoSelecionado.asInt()) {
									pedidoSelecionado = pedido;
									break;
								}
							}
							pedidoEncontrado = true;
							break;
						}
						if (!pedidoEncontrado) {
							msgErro("Pedido / Comanda digitada não está na lista");
							continue;
						} else {
							break;
						}
					}
				} else if (pedidosServidor.size() == 1) {
					pedidoSelecionado = pedidosServidor.get(0);
					break;
				}

				// An empty code with no result ends the loop; a typed code without result asks
				// again, or ends on payment terminals.
				if (StringUtil.nullOrEmpty(codigoPedido) || !pedidosServidor.isEmpty()) {
					break;
				}
				msgErro("Pedido / Comanda informada não encontrada");
				tela.fechaMensagemProcessando();
				if (pdvDaldanor.isTerminalPagamento()) {
					return;
				}
				codigoPedido = null;
			} // fim Loop

			if (pedidoSelecionado != null) {
				if (codigoPedido.isEmpty()) {
					codigoPedido = String.valueOf(pedidoSelecionado.getReferenciaId());
				}

				// An order whose number is already on a sale item is refused.
				if (validaPedidoUtilizado(codigoPedido)) {
					msgErro("Pedido " + codigoPedido + " já utilizado.");
					return;
				}

				if (pedidoSelecionado.getSituacao() == PedidoSituacao.IMPORTADOERRO) {
					msgErro("Pedido importado com erros, por favor verificar no servidor");
				}

				tela.mostraMensagemProcessando("Aguarde, carregando pedido...");
				this.pedido = pedidoSelecionado;
				pdvLocal.setCtxCpfCnpjCliente(pedidoSelecionado.getCpfCnpj());
				for (PedidoItem item : pedidoSelecionado.getItens()) {
					if (item.isCancelado()) {
						continue;
					}
					if (item.getMercadoria() == null) {
						msgErro("Mercadoria " + item.getCodigoInformado() + " não encontrada.");
						continue;
					}
					PacoteRegistraItem pacote = new PacoteRegistraItem();
					pacote.setCodigo(item.getMercadoria().getCodigo());
					pacote.setQtde(item.getQtde());
					pacote.setValorTotal(item.getValorTotal());
					// Value rows for the order item's discount and surcharge go on the item just
					// registered.
					if (doRegistraItem(pacote)) {
						VendaItem ultimoItem = vendaAtual.getUltimoItem();
						if (item.getDesconto() > 0) {
							aplicaComplementoItem(ultimoItem, TipoCompVendaItem.DESCONTOPEDIDOSITEM, item.getDesconto());
						}
						if (item.getAcrescimo() > 0) {
							aplicaComplementoItem(ultimoItem, TipoCompVendaItem.ACRESCIMOPEDIDOSITEM, item.getAcrescimo());
						}
						if (item.getVendedorId() > 0) {
							ultimoItem.setVendedorId(item.getVendedorId());
							vendaItemDao.update(ultimoItem);
							Usuario vendedor = ultimoItem.getVendedor();
							if (vendedor != null && vendedor.getComissao() > 0) {
								double comissao = MathUtil.roundAbnt(ultimoItem.getValorLiquidoTotal() * (vendedor.getComissao() / 100));
								aplicaComissaoItem(ultimoItem, comissao, vendedor.getComissao());
							}
						}
					}
					// A failed first item removes the sale in doRegistraItem, which stops loading.
					if (vendaAtual == null) {
						break;
					}
				}

				if (vendaAtual == null) {
					limpaCamposVendaAtual();
					return;
				} else {
					VendaPedido pedido = buscaInserePedido(pedidoSelecionado);
					aplicaDescontoAcrescimoPedido(pedido);
				}
			} else {
				msgErro("Pedido não encontrado/selecionado!");
				return;
			}
		}finally {
			tela.fechaMensagemProcessando();
		}
		promocaoService.aplicaPromocaoVenda(vendaAtual);
		this.pedido = null;
	}

	/**
	 * Returns the sale's link to this order, reloading the order from the server when it is not
	 * local, or creates and persists a new link.
	 */
	private VendaPedido buscaInserePedido(Pedido pedido) {
		for (VendaPedido vendaPedido : vendaAtual.getPedidos()) {

			if (vendaPedido.getPedidoComanda() == pedido.getCodigoAuxiliar()) {
				Pedido pedidoLocal = vendaPedido.getPedido();
				if (pedidoLocal == null) { //carrega o pedido pelo servidor, pois não encontrou localmente
					List<Pedido> retPedido = DaldanorSincronizacao.getInstance().buscaPedidoComanda(vendaPedido.getPedidoComanda() + "");
					if (retPedido.size() > 0) {
						vendaPedido.setPedido(retPedido.get(0));
					}
				}
				return vendaPedido;
			}
		}
		VendaPedidoDao pedidoDao = Dao.getDaoMov(VendaPedidoDao.class);
		VendaPedido vendaPedido = new VendaPedido();
		vendaPedido.setVenda(vendaAtual);
		vendaPedido.setPedido(pedido);
		vendaPedido.setPedidoComanda(pedido.getCodigoAuxiliar());
		pedidoDao.insert(vendaPedido);
		vendaAtual.getPedidos().add(vendaPedido);
		return vendaPedido;
	}
	/**
	 * Order-level discount and surcharge are apportioned over the sale, tagged with the order
	 * number and a semicolon.
	 */
	private void aplicaDescontoAcrescimoPedido(VendaPedido vendaPedido) {
		Pedido pedido = vendaPedido.getPedido();
		if (pedido != null) {
			double desconto = pedido.getDesconto() == null ? 0 : pedido.getDesconto();
			double acrescimo = pedido.getAcrescimo() == null ? 0 : pedido.getAcrescimo();
			if (desconto > 0 || acrescimo > 0) {
				if(acrescimo > 0){
					vendaService.setVendaAcrescimoPedido(vendaAtual, acrescimo, pedido.getCodigoAuxiliar() + ";");
				}
				if(desconto > 0){
					vendaService.setVendaDescontoPedido(vendaAtual, desconto, pedido.getCodigoAuxiliar() + ";");
				}
				vendaDao.update(vendaAtual);
			}
			Tela.get().atualizaVenda(vendaAtual);
		}
	}

	/**
	 * Adds a value row with its percentage of the item total: 2.00 on 40.00 is 5%.
	 */
	private void aplicaComplementoItem(VendaItem item, TipoCompVendaItem tipo, double valor) {
		VendaItemCompValor vic = new VendaItemCompValor();
		vic.setVendaItem(item);
		vic.setTipoComplemento(tipo);
		vic.setValor(valor);
		vic.setPercentual(MathUtil.round2HalfUp((valor / item.getValorTotal()) * 100d));
		Dao.getDaoMov(VendaItemCompValorDao.class).insert(vic);
		item.getValores().add(vic);
	}

	/**
	 * True when an item of the current sale came from this order number.
	 */
	private boolean validaPedidoUtilizado(String pedidoComanda) {
		if (vendaAtual == null) {
			return false;
		}
		for (VendaItem item : vendaAtual.getItens()) {
			if (!StringUtil.nullOrEmpty(pedidoComanda) && item.getPedidoComanda() == Integer.parseInt(pedidoComanda)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Changes the sale's table or, with none, the table for the next sale; item prices are not
	 * recalculated here.
	 */
	public void operTrocaTabelaPrecoVenda() {
		Liberacao lib = solicitaLiberacao(Operacao.TROCA_TABELA_PRECO);
		if (lib == null) {
			msgErro("Informe um liberador");
			return;
		}
		TabelaPreco tabelaPreco = solicitaTabelaPreco();
		if (tabelaPreco != null) {
			if (vendaAtual != null) {
				lib.setComplemento("Troca tabela de preço de: " + vendaAtual.getTabelaPreco().getCodigo() + " para: " + tabelaPreco.getCodigo());
				vendaAtual.setTabelaPreco(tabelaPreco);
			} else {
				pdvLocal.setCtxTabelaPrecoId(tabelaPreco.getId());
				lib.setComplemento("Tabela de preço definida para: " + tabelaPreco.getCodigo());
			}
			persisteEnviaLiberacao(lib);
		}
	}
	

	/**
	 * 0 when no order is loaded.
	 */
	public long getPedidoComanda() {
		if (pedido == null) {
			return 0;
		}
		return pedido.getCodigoAuxiliar();
	}

	/**
	 * Reprices each item not from an order under the new table, removing its old table discount
	 * rows first. Errors are logged and the screen is refreshed either way.
	 */
	private void recalculaItemVendaTabelaNova(Venda venda, TabelaPreco tabela) {
		try {
			tela.mostraMensagemProcessando("Aguarde, calculando preços...");
			venda.setTabelaPreco(tabela);
			boolean necessitaAtualizarVenda = false;
			for (VendaItem item : venda.getItens()) {
				if (item.getPedidoComanda() == 0) { //Não recalcula preço de item de pedido
					// Identifica se tem desconto na tabela de preço e remove por que será recalculado.
					Dao.getDaoMov(VendaItemCompValorDao.class).deleteByFilter("vendaItemId = " + item.getId() + " and tipoComplemento = " + TipoCompVendaItem.DESCONTOTABELAPRECOITEM.getCodigo());
					item.recarregaItensCompValores();
					int tabelaPrecoCdg = tabela.getCodigo();
					double precoTabelaAtual = item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg);
					double qtde = item.getQtde();
					final double valorTotalRecalculado;
					if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
						valorTotalRecalculado = aplicaDiferencaDescontoTabelaPreco(item, precoTabelaAtual, qtde);
					} else {
						valorTotalRecalculado = MathUtil.round2(qtde * precoTabelaAtual);
					}
					item.setValorTotal(valorTotalRecalculado);
					vendaItemDao.update(item);
					necessitaAtualizarVenda = true;
				}
			}

			if (necessitaAtualizarVenda) {
				promocaoService.aplicaPromocaoVenda(venda);
				tela.atualizaVenda(vendaAtual);
				tela.atualizaControlesStatus();
			}
		}catch (Exception e) {
			DaldanorLogger.error("Erro ao recalcular tabela de preço nos itens", e);
		} finally {
			tela.atualizaVenda(venda);
			tela.fechaMensagemProcessando();
		}
	}

	/**
	 * Keeps price 1 as the item's price and records the gap to the table price as a discount: 3
	 * units at 10.00 versus 9.00 give total 30.00 with a 3.00 discount (10%).
	 */
	private double aplicaDiferencaDescontoTabelaPreco(VendaItem item, double precoTabelaAtual, double qtde) {
		final double preco1 = item.getPrecoMercadoriaPorTabela(1);
		final double valorTotalTabela = MathUtil.round2(qtde * preco1);
		final double valorDescTP = (preco1 * qtde) - (precoTabelaAtual * qtde);
		final double percentual = MathUtil.round2HalfUp((valorDescTP / item.getValorTotal()) * 100);
		aplicaDescontoTabelaPreco(item, valorDescTP, percentual);
		item.setValorUnitarioDisplay(preco1);
		return valorTotalTabela;
	}

	/**
	 * Runs in the main flow. A category with goods registers them; a combo registers each child's
	 * goods once and stops at the first failure, warning when earlier parts were added. Ends by
	 * sending an empty ENTRA.
	 */
	public void registraCategoriaMercadoria(CategoriaMercadoria categoria) {
		executaNoFluxoPrincipal(() -> {
			if (categoria.getMercadoria() != null) {
				operRegistraItem(categoria.getMercadoria().getCodigo(), 0, DispositivoEntrada.TECLADO);
			} else {
				if (categoria.isCombo()) {
					CategoriaMercadoriaDao cmd = Dao.getDao(CategoriaMercadoriaDao.class);
					List<CategoriaMercadoria> combo = cmd.buscaCategoriasFilhas(categoria, pdvDaldanor.getPdv());
					int ct = vendaAtual == null ? 0 : vendaAtual.getItens().size();
					for (CategoriaMercadoria cm : combo) {
						Mercadoria merc = cm.getMercadoria();
						if (merc != null) {
							if (!operRegistraItem(merc.getCodigo(), 1, DispositivoEntrada.TECLADO)) {
								if (ct > 0) {
									msgErro("Não foi possível registrar um item do combo, cupom deverá ser cancelado");
								}
								break;
							}else{
								ct++;
							}
						}
					}
				}
			}

			pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
		});
	}

	/**
	 * Registers a category's elements: the first goods element becomes the head item carrying all
	 * elements and the complements' value, and later ones are linked to it. On success one grid
	 * line shows the category with the head's element total; on failure the head and its links are
	 * deleted.
	 */
	public void registraCategoriaElemento(CategoriaMercadoria categoria, List<VendaItemElemento> itensElementos, int qtde) {
		executaNoFluxoPrincipal(() -> {
			VendaItem vndItemCabecalho = null;
			boolean inseriuPacote = false;
			for (VendaItemElemento itemMercadoria : separaMercadoriasDeElementos(itensElementos)) {
				PacoteRegistraItem pacote = new PacoteRegistraItem();
				Elemento elItem = itemMercadoria.getElemento();
				pacote.setCodigo(elItem.getMercadoria().getCodigo());
				pacote.setDispositivo(DispositivoEntrada.TECLADO);
				pacote.setQtde(itemMercadoria.getQtde());
				pacote.setElementoPrincipal(categoria.getElemento());
				pacote.setAdicionaItemGrid(false);
				double valorLiquidoComplementos = 0D;
				if (vndItemCabecalho == null && !itensElementos.isEmpty()) {
					pacote.setItensElementos(itensElementos);
					for (VendaItemElemento viElemento : itensElementos) {
						Elemento elemento = viElemento.getElemento();
						if (elemento.getTipo() == ElementoTipo.COMPLEMENTO) {
							valorLiquidoComplementos += viElemento.getValorTotal();
						}
					}
				}
				// Complement values are folded into the head's total: 25.00 plus 3.00 of
				// complements gives 28.00.
				if (valorLiquidoComplementos > 0) {
					pacote.setValorTotal(itemMercadoria.getValorTotal() + valorLiquidoComplementos);
				} else {
					pacote.setValorTotal(itemMercadoria.getValorTotal());
				}
				inseriuPacote = doRegistraItem(pacote);
				if (!inseriuPacote) {
					break;
				}
				if (inseriuPacote && vndItemCabecalho != null) {
					VendaItem subItemInserido = vendaAtual.getUltimoItem();
					subItemInserido.setVendaItemAssociadoId(vndItemCabecalho.getId());
					vendaItemDao.update(subItemInserido);
				}
				if (vndItemCabecalho == null) {
					vndItemCabecalho = vendaAtual.getUltimoItem();
				}
			}
			if (vendaAtual == null || vndItemCabecalho == null) {
				return;
			}
			if (inseriuPacote) {
				// Item exibido no grid representando a categoria, com o total de seus elementos
				VendaItem fakeItem = new VendaItem();
				fakeItem.setElementoPrincipal(categoria.getElemento());
				fakeItem.setQtde(qtde);
				fakeItem.setVenda(vendaAtual);
				fakeItem.setCodigoInformado("");
				fakeItem.setId(vndItemCabecalho.getId());
				double valorTotal = 0D;
				for (VendaItemElemento elemento : vndItemCabecalho.getElementos()) {
					valorTotal += elemento.getValorTotal();
				}
				fakeItem.setValorTotal(valorTotal);
				tela.adicionaItem(fakeItem);
			} else {
				cancelaItensElemento(vndItemCabecalho,  true);
				if (!aplicaPromocaoNaTotalizacao) {
					promocaoService.aplicaPromocaoVenda(vendaAtual);
				}
				tela.atualizaVenda(vendaAtual);
				tela.atualizaControlesStatus();
			}
			pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
		});
	}

	/**
	 * Only elements that map to goods become items.
	 */
	private List<VendaItemElemento> separaMercadoriasDeElementos(List<VendaItemElemento> itensElementos) {
		List<VendaItemElemento> itensMercadorias = new ArrayList<>();
		for (VendaItemElemento itemElemento : itensElementos) {
			if (itemElemento.getElemento().getMercadoria() != null) {
				itensMercadorias.add(itemElemento);
			}
		}
		return itensMercadorias;
	}

	/**
	 * null when no item has this id.
	 */
	private VendaItem retornaItem(long vendaItemId) {
		VendaItem item = null;
		for (VendaItem vi : vendaAtual.getItens()) {
			if (vi.getId().longValue() == vendaItemId) {
				item = vi;
				break;
			}
		}
		return item;
	}

	/**
	 * Asks for a parking ticket and sends it with the sale's net value and store code; errors can
	 * be retried, empty tickets re-ask and ESC exits.
	 */
	public void solicitaLiberacaoEstacionamento() {
		if (!temServicoEstacionamento || !confirma("Deseja liberar o estacionamento?")) {
			return;
		}
		EstacionamentoResponse resp;
		while (true) {
			String ticket = solicitaCartaoEstacionamento();
			if (ticket == null) {
				pdvDaldanor.clearStatusCliente();
				return;
			}
			if (ticket.isEmpty()) {
				continue;
			}
			EstacionamentoRequest request = new EstacionamentoRequest();
			request.setTicket(ticket);
			request.setValorVenda(vendaAtual.getValorLiquido());
			request.setCodigoLoja(pdvLocal.getPdv().getLoja().getCodigo());
			resp = DaldanorSincronizacao.getInstance().liberaEstacionamento(request);
			if (resp.getMensagemErro() != null) {
				msgErro(resp.getMensagemErro(), true);
				if (!confirma("Deseja tentar novamente?")) {
					pdvDaldanor.clearStatusCliente();
					return;
				}
				continue;
			}
			break;
		}
		if (resp.getMensagemExibir() != null) {
			mensagemDialogo(resp.getMensagemExibir());
			pdvDaldanor.clearStatusCliente();
		} else {
			mensagemDialogo("Estacionamento liberado");
			pdvDaldanor.clearStatusCliente();
		}
	}

	/**
	 * Self-checkout shows the parking panel, whose LIBERACAO_ESTACIONAMENTO input opens the typed
	 * prompt.
	 */
	private String solicitaCartaoEstacionamento() {
		EntradaDado.Dado dado;
		if (!pdvDaldanor.isSelfCheckout()) {
			dado = solicitaDado("Informe o cartão de estacionamento", TipoDado.TEXTO, (List) null);
		} else {
			setStatusCliente(TipoStatusCliente.SYS_PAINEL_CARTAO_ESTACIONAMENTO);
			dado = leEntrada();
			if (dado.operacao == Operacao.LIBERACAO_ESTACIONAMENTO) {
				dado = solicitaDado("Informe o cartão de estacionamento", TipoDado.TEXTO, (List) null);
			}
		}
		if (dado.isEsc()) {
			return null;
		}
		return dado.asString();
	}

	/**
	 * When the net value reaches the identification threshold and no CPF/CNPJ is set, one must be
	 * given: with 500.00, a 500.00 sale requires it.
	 */
	public boolean verificaValorIdentificaCliente() {
		if (configValorObrigaIdentificacao > 0
				&& StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj())
				&& vendaAtual.getValorLiquido() >= configValorObrigaIdentificacao) {
			alertaDialogo("Valor do Estado para identificar cliente atingido, necessário informar cliente");
			String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
			final String cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
			if (!validaCnpjClienteNota(cpfCnpjNota)) {
				return false;
			}
			if (StringUtil.nullOrEmpty(cpfCnpjNota)) {
				msgErro("Obrigatório identificar cliente");
				return false;
			}
			vendaAtual.setCpfCnpj(cpfCnpjNota);
		}
		return true;
	}

	public EntradaPadrao getEntradaPadrao() {
		return entradaPadrao;
	}

	public void setEntradaPadrao(EntradaPadrao entradaPadrao) {
		this.entradaPadrao = entradaPadrao;
	}

	/**
	 * Numbers live items and payment entries 1, 2, … in list order and zeros cancelled ones; only
	 * payment entries are saved here. Items [a, cancelled, c] get 1, 0, 2.
	 */
	public void reincrementaNumItem(Finalizacao finalizacao) {
		int inc = 1;
		if (finalizacao instanceof Venda) {
			for (VendaItem vi : ((Venda) finalizacao).getItens()) {
				if (!vi.isCancelado()) {
					vi.setNumItem(inc++);
				} else {
					vi.setNumItem(0);
				}
			}
		}
		inc = 1;
		for (FinalizadoraValor fv : finalizacao.getFinalizadoras()) {
			if (!fv.isCancelado()) {
				fv.setNumItem(inc++);
				finalizadoraValorDao.update(fv);
			} else {
				fv.setNumItem(0);
			}
		}
	}

	public boolean isRegistrandoFilho() {
		return registrandoFilho;
	}

	/**
	 * Adds a LIBERA_VENDA_TEF release to a payment entry unless it has one, saves it with reduced
	 * validation and resumes payment registration during totalisation.
	 */
	public void operLiberaVendaComTef() {
		validaVendaAtiva();
		if (vendaAtual.getFinalizadorasAbertas().isEmpty()) {
			return;
		}
		FinalizadoraValor fv = null;
		fv = solicitaFinalizadoraValor();
		if (fv == null) {
			msgErro("Finalizadora não Liberada");
			return;
		}
		boolean contemLiberacao = false;
		for (Liberacao l : fv.getLiberacoes()) {
			if (l.getTipo() == Operacao.LIBERA_VENDA_TEF) {
				contemLiberacao = true;
				break;
			}
		}
		if (!contemLiberacao) {
			Liberacao lib = solicitaLiberacao(Operacao.LIBERA_VENDA_TEF);
			if (lib == null) {
				return;
			}
			lib.setReferenciaId(fv.getId());
			fv.getLiberacoes().add(lib);
		}
		try {
			MsgErro erro = alteraFinalizadora(fv, false);
			if (erro != null) {
				msgErro(erro.toString());
			}
		} catch (Exception e) {
			throw e;
		}
		if (!contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA)
				&& contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
			pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
		}
	}

	/**
	 * True when a live TEF entry lacks a LIBERA_VENDA_TEF release; throws when there is no sale.
	 */
	public boolean temFinalizadoraSemLiberacaoTef() {
		if (vendaAtual == null) {
			throw new UserException("Não existe venda ativa.");
		}
		for (FinalizadoraValor fv : vendaAtual.getFinalizadoras()) {
			if (!fv.isCancelado() && fv.getFinalizadora().isUtilizaTEF()
					&& !temLiberacoes(Operacao.LIBERA_VENDA_TEF, fv.getLiberacoes())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops releases with no id, iterating a copy because the list is changed during the loop.
	 */
	private void limpaLiberacoesPendentes(List<Liberacao> liberacoes) {
		List<Liberacao> libs = new ArrayList<>(liberacoes);
		for (Liberacao lib : libs) {
			if (lib.getId() == null) {
				liberacoes.remove(lib);
			}
		}
	}

	private void limpaLiberacoesPendentes(VendaItem item) {
		if (!item.getLiberacoes().isEmpty()) {
			limpaLiberacoesPendentes(item.getLiberacoes());
		}
	}

	/**
	 * Marks the cancellation as inactivity-driven for cancelaVenda and its helpers, resetting the
	 * flag in finally.
	 */
	public void trataTempoMaximoInatividade() {
		try {
			cancelamentoPorInatividade = true;
			if (vendaAtual != null) {
				cancelaVenda(null, vendaAtual);
			} else {
				pdvDaldanor.clearStatusCliente();
			}
		} finally {
			cancelamentoPorInatividade = false;
		}
	}

	private void exibeMercadoriaDisplay(Mercadoria mercadoria, double quantidade, double valorTotal) {
		// Second line: code, quantity x unit price, and the total when quantity is not 1; 2 units
		// totalling 3.00 show 2.0x 1.5 3.0.
		String qtde = quantidade + "x " + valorTotal / quantidade;
		String vlTotal = quantidade != 1 ? String.valueOf(valorTotal) : "";
		String segundaLinha = mercadoria.getCodigo() + " " + qtde + " " + vlTotal;
		displayMsgComp(mercadoria.getDescricaoReduzida(), segundaLinha);
	}

	private void mostraMsgProcessandoDisplay(String msg) {
		// Self-checkout and non-touch mobile PDVs also get a processing dialog.
		if (pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
			tela.mostraMensagemProcessando(msg);
		}
		display(msg);
	}

	public boolean isCancelamentoPorInatividade() {
		return cancelamentoPorInatividade;
	}

	/**
	 * Value 2 makes table prices act as item discounts over price 1.
	 */
	private boolean isComportamentoDescontoTabelaPrecoNoItem() {
		return configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 2;
	}

	/**
	 * Offers the suggested goods once: re-adding needs confirmation, a first add may be mandatory.
	 * It calls registraItem directly, so doRegistraItem does not offer again; the suggestion is
	 * cleared in finally.
	 */
	public void registraMercadoriaSugerida() {
		if (mercadoriaSugerida == null) {
			return;
		}
		PdvStatus pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;
		try {
			String descMercadoria = mercadoriaSugerida.getDescricaoReduzida();
			String msg = "";
			boolean adiciona = false;
			if (vendaAtual.temMercadoria(mercadoriaSugerida)) {
				adiciona = confirma("Mercadoria ".concat(descMercadoria).concat(" já adicionada na venda, deseja adicionar novamente?"));
			} else {
				if (StringUtil.nullOrEmpty(perguntaMercadoriaSugerida)) {
					msg = "Deseja adicionar a mercadoria ".concat(descMercadoria).concat("?");
				} else {
					msg = perguntaMercadoriaSugerida.concat(" ").concat(descMercadoria);
				}
				adiciona = obrigatorioMercadoriaSugerida;
				if (!adiciona) {
					adiciona = confirma(msg);
				}
			}
			if (adiciona) {
				int qtde = obterQuantidade(descMercadoria);
				if (qtde > 0) {
					PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
					pacoteRegistraItem.setCodigo(mercadoriaSugerida.getCodigo());
					pacoteRegistraItem.setQtde(qtde);
					registraItem(pacoteRegistraItem);
				}
			}
		} finally {
			mercadoriaSugerida = null;
			pdvDaldanor.clearStatusCliente();
			limpaDados();
			display(pdvStatusAtual.getDescricao().toUpperCase());
		}
	}

	/**
	 * Fixed quantity when configured, otherwise panel or dialog; a mandatory suggestion not yet in
	 * the sale repeats until positive.
	 */
	private int obterQuantidade(String descMercadoria) {
		Integer qtde = 0;
		while (true) {
			if (qtdeFixaMercadoriaSugerida == 0) {
				boolean temPainel = tela.temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_SUGERIDA.getDescricao());
				if (temPainel) {
					String preco = Utl.formataMoeda(mercadoriaSugerida.getPrecoAtual(vendaAtual.getTabelaPreco().getCodigo()));
					Tela.get().setTexto(ComponenteSistema.DESCRICAO_PRODUTO, descMercadoria);
					Tela.get().setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, preco);
					pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_SUGERIDA);
					EntradaDado.Dado dado = leEntrada(TipoDado.INTEIRO);
					pdvDaldanor.clearStatusCliente();
					qtde = dado.asInt();
					if (dado.isEsc()) {
						qtde = 0;
					}
				} else {
					qtde = solicitaInteiro("Informe a quantidade para " + descMercadoria);
					if (qtde == null) {
						qtde = 0;
					}
				}
			} else {
				qtde = qtdeFixaMercadoriaSugerida;
			}
			if (obrigatorioMercadoriaSugerida && qtde <= 0 && !vendaAtual.temMercadoria(mercadoriaSugerida)) {
				mensagem("Obrigatório informar uma quantidade para mercadoria sugerida!");
			} else {
				break;
			}
		}
		return qtde;
	}

	/**
	 * Loads the suggested goods by code; nothing when no code is configured.
	 */
	public void preencheMercadoriaSugerida() {
		if (!StringUtil.nullOrEmpty(codigoMercadoriaSugerida)) {
			mercadoriaSugerida = Dao.getDao(MercadoriaDao.class).buscaCodigoPdv(false, codigoMercadoriaSugerida, -1, false);
		}
	}
}
