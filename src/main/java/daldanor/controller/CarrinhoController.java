package daldanor.controller;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ClienteDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.pdv.Initializable;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.TributoItemService;
import daldanor.service.VendaService;
import daldanor.vasilhame.VasilhameService;
import java.util.Date;
import java.util.Iterator;

/**
 * Handles the start-up configuration of the sale cart and the core sale
 * operations: starting, changing and removing a sale, releasing approvals
 * for items, sales and payment methods, and opening the cash drawer.
 */
public class CarrinhoController extends BaseController implements Initializable {
	protected Venda vendaAtual;
	
	private PdvLocal pdvLocal;
	private VendaDao vendaDao;
	private VendaItemDao vendaItemDao;
	private PdvLocalDao pdvLocalDao;
	private Loja loja;

	private VendaSATNFCe vendaSATNFCe;
	private VendaSATNFCeDao vendaSATNFCeDao;

	private ClienteDao clienteDao;

	private PromocaoService promocaoService;
	private VendaService vendaService;
	private VasilhameService vasilhameService;



	private double configValorMaximoItem;
	private double configValorMaximoCupom;
	private double configValorMinimoCupom;
	private int configNumeroMaximoDeItensNoCupom;
	private boolean configVendedorObrigatorio;
	private boolean configRevenderUltimoItem;

	@SuppressWarnings("unused")
	public enum EntradaPadrao { MERCADORIA, PEDIDO }

	// quantidade informada no prompt principal.
	private double qtdeInformada = 1.0;

	private int configQtdeDigitosBalanca;
	private int configGetiquetaTipoBalanca;
	private boolean configPermiteMercadoriaVencida;
	private double configPesoMaximo;
	private boolean configSolicitaClienteLoja;
	@SuppressWarnings("unused")
	private boolean configRegistraCaixaEmUnidade;
	private double configValorObrigaIdentificacao;

	private boolean configSolicitaDadosCancCupom;
	private boolean configProibeDescValorSubtotal;
	private boolean configConfirmacaoPesquisaPedido;
	private boolean configAplicaPromocaoTotalizacao;
	@SuppressWarnings("unused")
	private boolean configExibeDialogoFinalizadora;
	private boolean configSolicitaDataCliente;

	private boolean teclaBalanca;	
	private Mercadoria mercadoriaAtual;
	private Mercadoria mercadoriaComposicaoAtual;
	private String mercadoriaCodigoComposicaoAtual;

	// Atributos do pedido
		private Pedido pedido;

	@SuppressWarnings("unused")
	private EntradaPadrao entradaPadrao;

	// Atributo que indica se o item foi solicitado pelo código de barras.
	private boolean itemSolicitadoPeloCodigoBarras;

	//flag que informa se encontra na operação de registrar mercadoria composta (filho)
	private boolean registrandoFilho;
	
	private boolean temServicoEstacionamento;
	private boolean temServicoCupomVerde;
	protected Mercadoria mercadoriaSugerida;

	//VARIAVEIS DISPOSITIVO SAT
	private final double valorMaximoCupomNfceSat = 10000;

	@SuppressWarnings("unused")
	private boolean cancelamentoPorInatividade;
	private boolean sempreVerde;
	private String cpfCupomVerde;
	
	private PdvDispositivo dispositivoFiscal;
	
	private TributoItemService tributoItemService;

	private boolean multiplicandoItem;

	protected CarrinhoController() {}

	@Override
	public void initialize() {
		opPermitidas = pdvDaldanor.getOperacoesPermitidas();
		pdvLocal = pdvDaldanor.getPdvLocal();
		vendaDao = Dao.getDaoMov(VendaDao.class);
		vendaSATNFCeDao = Dao.getDaoMov(VendaSATNFCeDao.class);
		vendaItemDao = Dao.getDaoMov(VendaItemDao.class);
		pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
		clienteDao = Dao.getDao(ClienteDao.class);

		// Inactivity times come from configs: the general one and the self-checkout maximum.
		pdvDaldanor.getEntradaDado().setTempoInatividade(configService.asInt(Configs.GER_TEMPO_INATIVIDADE));
		pdvDaldanor.getEntradaDado().setTempoMaxInatividadeSelf(configService.asInt(Configs.SELF_TEMPO_MAXIMO_INATIVIDADE));

		configValorMaximoItem = configService.asDouble(Configs.GER_VALOR_MAXIMO_ITEM);
		// Values above 10000 are capped, so a configured 15000 becomes 10000 while 8000 is kept as
		// is.
		configValorMaximoItem = configValorMaximoItem > 10000
								? 10000
								: configValorMaximoItem;
		configValorMaximoCupom = configService.asDouble(Configs.GER_VALOR_MAXIMO_CUPOM);
		// The sale total limit uses the same 10000 cap as the item limit.
		configValorMaximoCupom = configValorMaximoCupom > 10000
								? 10000
								: configValorMaximoCupom;
		configValorMinimoCupom = configService.asDouble(Configs.GER_VALOR_MINIMO_CUPOM);
		configPesoMaximo = configService.asDouble(Configs.BAL_PESO_MAXIMO);

		configVendedorObrigatorio = configService.asBoolean(Configs.GER_IDENTIFICA_VENDEDOR);
		configRevenderUltimoItem = configService.asBoolean(Configs.PER_REVENDER_ULTIMO_ITEM);

		configNumeroMaximoDeItensNoCupom = configService.asInt(Configs.GER_LIMITE_ITENS);
		// The 500 item cap applies only when a SAT device is present. A configured 800 becomes 500
		// with SAT and stays 800 without it.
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
		// The payment method dialog is shown when the config asks for it, or on a mobile PDV that
		// is not touch.
		configExibeDialogoFinalizadora = configService.asBoolean(Configs.GER_DIALOGO_FINALIZADORA)
										 || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch());

		configSolicitaDataCliente = configService.asBoolean(Configs.GER_SOLICITA_DATA_MERCADORIA_MAIOR_IDADE);

		vendaAtual = pdvLocal.getVendaAtiva();

		promocaoService = PromocaoService.getInstance();

		vendaService = VendaService.getInstance();

		loja = pdvDaldanor.getPdv().getLoja();


		vasilhameService = VasilhameService.getInstance();

		// A payment terminal starts from an order, while any other PDV starts from a product.
		if(pdvDaldanor.isTerminalPagamento()) {
			this.entradaPadrao = EntradaPadrao.PEDIDO;
		} else {
			this.entradaPadrao = EntradaPadrao.MERCADORIA;
		}
		temServicoEstacionamento = ConfigService.getInstance().buscaConfigServicoEstacionamento(pdvDaldanor.getPdv()) != null;
		ConfigServico servicoCupom = ConfigService.getInstance().buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.CUPOM_VERDE);
		temServicoCupomVerde = servicoCupom != null && servicoCupom.isAtivo();
		// The cupom verde service is fetched only when its config exists and is active.
		if(temServicoCupomVerde) {
			CupomVerdeService.get(pdvDaldanor.getPdv());
		}
		// The callback returns the device only for the SAT or NF types and null for any other
		// type.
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
	 * Shows msg as an error first, when given, then requests the approval. Returns null when no
	 * approval is granted, and the item is left unchanged in that case.
	 */
	private Usuario liberaItem(VendaItem item, Operacao operacao, String msg) {
		if (msg != null) {
			msgErro(msg);
		}
		Liberacao lib = solicitaLiberacao(operacao);
		if (lib == null) return null;
		lib.setReferenciaId(item.getId());
		// An earlier approval for the same operation is removed, so the item holds at most one
		// approval per operation.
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
	 * When adicionaLiberacao is false, the approval is returned but not attached to the sale. When
	 * it is true, it replaces any earlier approval for the same operation.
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

	/**
	 * Does not attach the approval to the sale.
	 */
	private Liberacao liberaVenda(Venda venda, Operacao operacao) {
		return liberaVenda(venda, operacao, false);
	}

	/**
	 * Same rule as for items: returns null when refused, and keeps at most one approval per
	 * operation on the payment value.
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
	 * Order matters here. The sale is inserted before the SAT/NFC-e record that points to it is
	 * created. The sale is set as active on the local PDV before that PDV is persisted. The
	 * CUPOM_ABERTO and REGISTRANDO_ITEM statuses are added along the way.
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
		// The transaction id is kept inside the sale's complementary data under the key
		// "transactionId".
		vendaAtual.setDadosComplementar(CrmUtil.trataDadosComplementares(vendaAtual.getDadosComplementar(), "transactionId", transacaoId));
		vendaAtual.setTabelaPreco(tabelaPreco);
		vendaAtual.setCoo(pdvDaldanor.getProximoCoo());
		vendaDao.insert(vendaAtual);
		pdvLocal.setVendaAtiva(vendaAtual);
		pdvDaldanor.adicionaStatus(PdvStatus.CUPOM_ABERTO);

		vendaSATNFCe = new VendaSATNFCe();
		vendaSATNFCe.setVenda(vendaAtual);
		// The SAT/NFC-e record starts with the same situation as the sale, which is ABERTA at this
		// point.
		vendaSATNFCe.setSituacao(vendaAtual.getSituacao());
		vendaSATNFCeDao.insert(vendaSATNFCe);
		vendaAtual.getSatNFCe().add(vendaSATNFCe);

		pdvLocalDao.update(pdvLocal);
		pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_ITEM);
		promocaoService.iniciaVenda();
		return vendaAtual;
	}

	// Persiste as alterações da venda aberta e suas liberações.
	private void alteraVenda() {
		// Only an ABERTA sale can be changed. Any other situation shows an error and nothing is
		// persisted.
		if (vendaAtual.getSituacao() != VendaSituacao.ABERTA) {
			msgErro("Não é possível alterar uma venda " + vendaAtual.getSituacao().toString());
			return;
		}
		vendaDao.update(vendaAtual);

		// Approvals are persisted only when the sale has at least one.
		if (!vendaAtual.getLiberacoes().isEmpty())
			liberacaoDao.persiteLiberacoes(vendaAtual.getLiberacoes(), vendaAtual.getId(), vendaAtual.getPdv().getId());
	}


	// Remove a venda informada ou, se nula, a venda atual
	private void removeVenda(Venda venda) {
		// A null argument means the current sale. The local PDV's active sale is cleared even when
		// there was nothing to delete.
		Venda venda2 = venda == null ? vendaAtual : venda;
		if (venda2 != null) {
			vendaDao.delete(venda2);
		}
		pdvLocal.setVendaAtiva(null);
	}

	private void abreGaveta() {
		// Without a cash drawer nothing happens. The drawer opens at most once, even if several
		// payment methods ask for it.
		if (pdvDaldanor.getGaveta() == null) return;
		for (FinalizadoraValor f : vendaAtual.getFinalizadoras()){
			if (f.getFinalizadora().isAbreGaveta()) {
				pdvDaldanor.getGaveta().abre();
				return;
			}
		}
	}

}
