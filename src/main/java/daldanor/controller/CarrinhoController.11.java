package daldanor.controller;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Elemento;
import daldanor.entidades.ElementoTipo;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.promocao.PromocaoService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {
	protected Venda vendaAtual;
	private PdvLocal pdvLocal;
	private VendaItemDao vendaItemDao;
	private PromocaoService promocaoService;
	public enum EntradaPadrao {
		MERCADORIA, PEDIDO
	}
	private double configValorObrigaIdentificacao;
	protected Mercadoria mercadoriaSugerida;
	private EntradaPadrao entradaPadrao;
	private boolean registrandoFilho;
	private boolean temServicoEstacionamento;
	private boolean cancelamentoPorInatividade;

	/**
	 * Registers each element that has a mercadoria as its own sale item. The first item inserted
	 * becomes the header, later ones are linked to it, and the grid shows one row for the whole
	 * category.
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
				// Only the first package carries the full element list and the complement values,
				// so complements are priced once, on the header. For example, an item of 10.00
				// with complements of 2.00 and 1.50 registers as 13.50.
				if (vndItemCabecalho == null && !itensElementos.isEmpty()) {
					pacote.setItensElementos(itensElementos);
					for (VendaItemElemento viElemento : itensElementos) {
						Elemento elemento = viElemento.getElemento();
						if (elemento.getTipo() == ElementoTipo.COMPLEMENTO) {
							valorLiquidoComplementos += viElemento.getValorTotal();
						}
					}
				}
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
					// Relies on the item just registered being the sale's last item.
					VendaItem subItemInserido = vendaAtual.getUltimoItem();
					subItemInserido.setVendaItemAssociadoId(vndItemCabecalho.getId());
					vendaItemDao.update(subItemInserido);
				}
				if (vndItemCabecalho == null) {
					vndItemCabecalho = vendaAtual.getUltimoItem();
				}
			}
			// Nothing was inserted, either because no element had a mercadoria or because the
			// first insertion failed. No grid row is added and no input is sent.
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
				// The grid row reuses the header's id, and its total is the sum of the header's
				// elements.
				fakeItem.setId(vndItemCabecalho.getId());
				double valorTotal = 0D;
				for (VendaItemElemento elemento : vndItemCabecalho.getElementos()) {
					valorTotal += elemento.getValorTotal();
				}
				fakeItem.setValorTotal(valorTotal);
				tela.adicionaItem(fakeItem);
			} else {
				// A later insertion failed, so the header's items are cancelled. Promotions are
				// recalculated here unless they are applied at totalization.
				cancelaItensElemento(vndItemCabecalho,  true);
				if (!aplicaPromocaoNaTotalizacao) {
					promocaoService.aplicaPromocaoVenda(vendaAtual);
				}
				tela.atualizaVenda(vendaAtual);
				tela.atualizaControlesStatus();
			}
			// Both outcomes end by sending an empty ENTRA from the keyboard into the input flow.
			pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
		});
	}

	/**
	 * Keeps only elements backed by a mercadoria, in their original order.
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
	 * Returns null when no item of the current sale has that id.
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

	public void solicitaLiberacaoEstacionamento() {
		if (!temServicoEstacionamento || !confirma("Deseja liberar o estacionamento?")) {
			return;
		}
		EstacionamentoResponse resp;
		// A null ticket (Esc) exits, and an empty one asks again. A server error offers a retry,
		// and the loop leaves only on a response without an error.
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
			// Requires an active sale, because the parking request carries its current net value.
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
	 * Returns null on Esc. Self-checkout first shows the parking panel and falls back to the typed
	 * prompt when the parking operation is chosen.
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
	 * A threshold of zero or less disables the check. With a threshold of 200.00 and a sale
	 * without CPF/CNPJ at 200.00, identification is required. Returns false when the entered
	 * document is rejected or left empty.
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
	 * Active entries are numbered from 1 without gaps, and cancelled ones get 0. For example,
	 * active, cancelled, active become 1, 0, 2. Only active finalizadoras are persisted here.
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
		// A finalizadora receives at most one LIBERA_VENDA_TEF release, and a new release
		// references its id.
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
		// Returns to finalizadora registration only while the receipt is being totalized.
		if (!contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA)
				&& contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
			pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
		}
	}

	/**
	 * Throws when no sale is active.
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

	private void limpaLiberacoesPendentes(List<Liberacao> liberacoes) {
		// Iterates over a copy so unsaved releases (null id) can be removed from the original list
		// without a ConcurrentModificationException.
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

	public void trataTempoMaximoInatividade() {
		try {
			// The flag stays true only while the cancellation runs, so code called by cancelaVenda
			// can tell the cause. The finally block resets it even if cancelling throws.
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

	/**
	 * Quantity 3 with a total of 7.5 shows "3.0x 2.5 7.5". With quantity 1 the total is omitted.
	 */
	private void exibeMercadoriaDisplay(Mercadoria mercadoria, double quantidade, double valorTotal) {
		String qtde = quantidade + "x " + valorTotal / quantidade;
		String vlTotal = quantidade != 1 ? String.valueOf(valorTotal) : "";
		String segundaLinha = mercadoria.getCodigo() + " " + qtde + " " + vlTotal;
		displayMsgComp(mercadoria.getDescricaoReduzida(), segundaLinha);
	}

	private void mostraMsgProcessandoDisplay(String msg) {
		// The on-screen message appears only on self-checkout or on mobile devices that are not
		// touch. The display always receives it.
		if (pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
			tela.mostraMensagemProcessando(msg);
		}
		display(msg);
	}

	public boolean isCancelamentoPorInatividade() {
		return cancelamentoPorInatividade;
	}

	private boolean isComportamentoDescontoTabelaPrecoNoItem() {
		return configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 2;
	}

	public void registraMercadoriaSugerida() {
		if (mercadoriaSugerida == null) {
			return;
		}
		PdvStatus pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;
		try {
			String descMercadoria = mercadoriaSugerida.getDescricaoReduzida();
			String msg = "";
			boolean adiciona = false;
			// An item already in the sale always asks for confirmation, even when the suggestion
			// is mandatory.
			if (vendaAtual.temMercadoria(mercadoriaSugerida)) {
				adiciona = confirma("Mercadoria ".concat(descMercadoria).concat(" já adicionada na venda, deseja adicionar novamente?"));
			} else {
				if (StringUtil.nullOrEmpty(perguntaMercadoriaSugerida)) {
					msg = "Deseja adicionar a mercadoria ".concat(descMercadoria).concat("?");
				} else {
					msg = perguntaMercadoriaSugerida.concat(" ").concat(descMercadoria);
				}
				// A mandatory suggestion skips the confirmation.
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
			// Clears the suggestion so it is offered once, and resets the status, input and
			// display even if registration throws.
			mercadoriaSugerida = null;
			pdvDaldanor.clearStatusCliente();
			limpaDados();
			display(pdvStatusAtual.getDescricao().toUpperCase());
		}
	}

	/**
	 * A non-zero fixed quantity is used without prompting. Esc or no answer gives 0. A mandatory
	 * suggestion not yet in the sale keeps asking until a positive quantity is given.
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

	public void preencheMercadoriaSugerida() {
		// Without a configured code, the current suggestion is left unchanged.
		if (!StringUtil.nullOrEmpty(codigoMercadoriaSugerida)) {
			mercadoriaSugerida = Dao.getDao(MercadoriaDao.class).buscaCodigoPdv(false, codigoMercadoriaSugerida, -1, false);
		}
	}
}
