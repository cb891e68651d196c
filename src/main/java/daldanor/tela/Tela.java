/*
 * Holds the sale screen built from the layout: each Componente registers itself here while being
 * constructed, and lookups by name, by type and by system role then drive every update. Changes to
 * the interface always pass through executaNaThreadUI or, when a result is needed,
 * aguardaThreadUI, so callers on any thread can use these methods. Typed keys go to the registered
 * open dialog, or without one to the current input field, the grids and the notifications.
 * Processing and waiting dialogs are kept by key in a concurrent map, and notifications by a
 * growing number under the object's lock.
 */
package daldanor.tela;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.Utl;
import daldanor.dispositivos.Display;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A tela de venda: componentes por nome e por papel no sistema, diálogos, display, notificações e
 * a atualização dos controles conforme a venda e o status do PDV.
 */
public abstract class Tela {

	/**
	 * Keys of dialogosFuturo used by the no-key overloads below.
	 */
	public static final String DLG_PROCESSANDO = "processando_principal";
	public static final String DLG_AGUARDA_DADO = "aguarda_dado_principal";

	/**
	 * Set by the subclass constructor; get returns null until a screen exists.
	 */
	protected static Tela instance;

	/**
	 * Every registered component, in creation order; the by-type searches walk this list.
	 */
	private final List<Componente> componentes = new ArrayList<>();
	/**
	 * Only non-empty names are indexed; a later component with the same name replaces the earlier
	 * one.
	 */
	private final Map<String, Componente> componentesPorNome = new HashMap<>();
	private final List<ComponenteStatus> componentsStatus = new ArrayList<>();
	private final List<Frame> telasCriadas = new ArrayList<>();
	/**
	 * Linked sets keep insertion order and ignore a second registration of the same grid or
	 * notification.
	 */
	private final Set<Grid> grids = new LinkedHashSet<>();
	private final Set<Notificacao> notificacoes = new LinkedHashSet<>();
	private final List<String> statusPaineisCriados = new ArrayList<>();
	/**
	 * Concurrent because callers close dialogs from their own thread while mostraDialogoFuturo
	 * fills the map on the interface thread.
	 */
	private final Map<String, DlgFuture> dialogosFuturo = new ConcurrentHashMap<>();
	/**
	 * Insertion order is display order; guarded by the synchronized notification methods.
	 */
	private final Map<Integer, String> mensagensNotificacao = new LinkedHashMap<>();
	/**
	 * Incremented before use, so the first notification gets number 1.
	 */
	private int ultimaNotificacao;

	/**
	 * Volatile because it is written and read from different threads; readers copy it to a local
	 * first.
	 */
	private volatile DlgBase dialogoAberto;
	private EntradaDado componenteEntradaDadoAtual;
	private Venda venda;
	protected Display display;

	public static Tela get() {
		return instance;
	}

	/** Executa a ação na thread da interface, sem aguardar. */
	public abstract void executaThreadUI(Runnable acao);

	protected abstract <T> T criaDialogo(Class<T> clazz);

	protected abstract DlgListaSelecao criaDialogoSelecao(boolean multiSelecao);

	/**
	 * The interface thread is the AWT event dispatch thread.
	 */
	public boolean isThreadUI() {
		return EventQueue.isDispatchThread();
	}

	/** Executa já, se estiver na thread da interface; senão enfileira nela. */
	public void executaNaThreadUI(Runnable acao) {
		// Running inline on the interface thread keeps the action ahead of any later work that
		// thread does.
		if (isThreadUI()) {
			acao.run();
		} else {
			executaThreadUI(acao);
		}
	}

	/** Executa na thread da interface e aguarda o resultado. */
	protected <T> T aguardaThreadUI(Supplier<T> acao) {
		// Waiting on the future from the interface thread would block the very thread that must
		// run the action, so it runs inline.
		if (isThreadUI()) {
			return acao.get();
		}
		CompletableFuture<T> ret = new CompletableFuture<>();
		executaThreadUI(() -> {
			// Every outcome completes the future, so the waiting caller can never be left blocked
			// by an exception.
			try {
				ret.complete(acao.get());
			} catch (Throwable e) {
				ret.completeExceptionally(e);
			}
		});
		// Runtime exceptions of the action reach the caller unchanged, other failures wrapped in
		// ApplicationException, and an interrupted wait becomes AbortException.
		try {
			return ret.get();
		} catch (InterruptedException e) {
			throw new AbortException(e);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new ApplicationException(e.getCause());
		}
	}

	// ---------------------------------------------------------------- componentes

	void registraComponente(Componente c) {
		componentes.add(c);
		// The name must not be null here.
		if (!c.getNome().isEmpty()) {
			componentesPorNome.put(c.getNome(), c);
		}
		// A component can land in several of these lists at once, by its type.
		if (c instanceof ComponenteStatus) {
			componentsStatus.add((ComponenteStatus) c);
		}
		if (c instanceof Frame) {
			telasCriadas.add((Frame) c);
		}
		if (c instanceof Grid) {
			grids.add((Grid) c);
		}
		if (c instanceof Notificacao) {
			notificacoes.add((Notificacao) c);
		}
	}

	public void registraGrid(Grid grid) {
		grids.add(grid);
	}

	public void registraNotificacao(Notificacao notificacao) {
		notificacoes.add(notificacao);
	}

	public Componente getComponente(String nome) {
		return componentesPorNome.get(nome);
	}

	public List<ComponenteStatus> getComponentsStatus() {
		return componentsStatus;
	}

	public List<Frame> getTelasCriadas() {
		return telasCriadas;
	}

	/** Primeiro frame do monitor do cliente, ou null. */
	public Frame getFrameCliente() {
		for (Frame f : telasCriadas) {
			if (f.tipoMonitor == TipoMonitor.CLIENTE) {
				return f;
			}
		}
		return null;
	}

	/** Status do cliente ("#...") dos painéis criados, em maiúsculas. */
	public List<String> getStatusPaineisCriados() {
		return statusPaineisCriados;
	}

	public boolean temPainelStatusCliente(String statusCliente) {
		// Matches in any case as long as the panel list holds upper case, e.g. "#painel" finds
		// "#PAINEL".
		return statusCliente != null && statusPaineisCriados.contains(statusCliente.toUpperCase());
	}

	public EntradaDado getComponenteEntradaDadoAtual() {
		return componenteEntradaDadoAtual;
	}

	public void setComponenteEntradaDadoAtual(EntradaDado componente) {
		this.componenteEntradaDadoAtual = componente;
	}

	protected <T> List<T> componentes(Class<T> clazz) {
		List<T> ret = new ArrayList<>();
		for (Componente c : componentes) {
			if (clazz.isInstance(c)) {
				ret.add(clazz.cast(c));
			}
		}
		return ret;
	}

	/** Aplica visibilidade e habilitação de todos os componentes conforme os status atuais. */
	public void atualizaControlesStatus() {
		PdvDaldanor pdv = PdvDaldanor.get();
		// Status and client status are read on the calling thread and the status copied, so the
		// queued update sees these values even if the PDV's change meanwhile.
		List<PdvStatus> status = new ArrayList<>(pdv.getStatus());
		String statusCliente = pdv.getStatusCliente();
		executaNaThreadUI(() -> {
			for (ComponenteStatus c : componentsStatus) {
				c.atualizaStatus(status, statusCliente);
			}
		});
	}

	/** Texto dos componentes do sistema informado: textos e campos de entrada. */
	public void setTexto(ComponenteSistema sistema, String texto) {
		executaNaThreadUI(() -> {
			for (Componente c : componentes) {
				if (c.getSistema() != sistema) {
					continue;
				}
				// Text components get the text as given; input fields get an empty string instead
				// of null.
				if (c instanceof Texto) {
					((Texto) c).setTexto(texto);
				} else if (c instanceof EntradaDado) {
					((EntradaDado) c).setValor(texto == null ? "" : texto);
				}
			}
		});
	}

	public void setQtde(ComponenteSistema sistema, double qtde) {
		// Whole quantities lose the decimal part: 3.0 shows "3", while 2.5 shows "2.5".
		setTexto(sistema, qtde == Math.rint(qtde) ? String.valueOf((long) qtde) : String.valueOf(qtde));
	}

	public void resetaNivelCategoriaMercadoria() {
		executaNaThreadUI(() -> componentes(MenuCategoriaMercadoria.class).forEach(MenuCategoriaMercadoria::resetaNivelMenuMercadoria));
	}

	// ---------------------------------------------------------------- venda

	/** Itens, finalizadoras e totais da venda; null limpa. */
	public void atualizaVenda(Venda venda) {
		// Kept so atualizaItem can fall back on it when an item has no sale of its own.
		this.venda = venda;
		executaNaThreadUI(() -> {
			preencheItens(venda);
			preencheFinalizadoras(venda);
			preencheTotais(venda);
		});
	}

	public void atualizaItens(Venda venda) {
		this.venda = venda;
		executaNaThreadUI(() -> {
			preencheItens(venda);
			preencheTotais(venda);
		});
	}

	public void atualizaFinalizacao(Venda venda) {
		this.venda = venda;
		executaNaThreadUI(() -> {
			preencheFinalizadoras(venda);
			preencheTotais(venda);
		});
	}

	/** Redesenha a lista de itens com o item alterado. */
	public void atualizaItem(VendaItem item) {
		// Redraws the whole item list, not only the changed line.
		atualizaItens(item.getVenda() != null ? item.getVenda() : venda);
	}

	public void adicionaItem(VendaItem item) {
		executaNaThreadUI(() -> {
			for (Grid g : grids) {
				if (g instanceof GridMercadoria) {
					((GridMercadoria) g).adicionaItem(item);
				}
			}
			// Every merchandise image shows the product just added.
			for (ImagemMercadoria i : componentes(ImagemMercadoria.class)) {
				i.setMercadoria(item.getMercadoria());
			}
		});
	}

	public void atualizaUltimoItemCancelado(long vendaItemId) {
		for (Grid g : grids) {
			if (g instanceof GridMercadoria) {
				((GridMercadoria) g).atualizaUltimoItemCancelado(vendaItemId);
			}
		}
	}

	public void limpaCamposItem() {
		setTexto(ComponenteSistema.CODIGO_PRODUTO, "");
		setTexto(ComponenteSistema.DESCRICAO_PRODUTO, "");
		setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, "");
		setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, "");
		setTexto(ComponenteSistema.VALOR_TOTAL_PRODUTO, "");
		executaNaThreadUI(() -> componentes(ImagemMercadoria.class).forEach(i -> i.setMercadoria(null)));
	}

	/** Volta a tela ao estado sem venda. */
	public void limpaControlesVenda() {
		// A null sale empties the grids and the totals but not name and document, so those are
		// cleared next.
		atualizaVenda(null);
		limpaCamposItem();
		setTexto(ComponenteSistema.NOME_CLIENTE, "");
		setTexto(ComponenteSistema.CPF_CNPJ_NOTA, "");
		limpaMemoria();
	}

	/** Campos do cliente informados no contexto do PDV (PdvLocal). */
	public void atualizaCompsContexto() {
		PdvLocal pl = PdvDaldanor.get().getPdvLocal();
		setTexto(ComponenteSistema.NOME_CLIENTE, pl.getCtxNomeCliente());
		setTexto(ComponenteSistema.CPF_CNPJ_CLIENTE, pl.getCtxCpfCnpjCliente());
	}

	private void preencheItens(Venda venda) {
		for (Grid g : grids) {
			if (g instanceof GridMercadoria) {
				((GridMercadoria) g).setVenda(venda);
			}
		}
	}

	private void preencheFinalizadoras(Venda venda) {
		for (Grid g : grids) {
			if (g instanceof GridFinalizadora) {
				((GridFinalizadora) g).setListaFinalizadoraValor(venda == null ? null : venda.getFinalizadoras());
			}
		}
	}

	/**
	 * Runs on the interface thread, so its setTexto calls execute inline rather than being queued.
	 */
	private void preencheTotais(Venda venda) {
		// Without a sale the eight total fields go blank and the method stops.
		if (venda == null) {
			for (ComponenteSistema cs : new ComponenteSistema[] { ComponenteSistema.QTDE_ITENS, ComponenteSistema.SUBTOTAL,
					ComponenteSistema.DESCONTO_VENDA, ComponenteSistema.ACRESCIMO_VENDA, ComponenteSistema.TOTAL_VENDA,
					ComponenteSistema.VALOR_PAGO, ComponenteSistema.SALDO, ComponenteSistema.TROCO }) {
				setTexto(cs, "");
			}
			return;
		}
		setTexto(ComponenteSistema.QTDE_ITENS, String.valueOf(venda.getNumItensNaoCancelados()));
		setTexto(ComponenteSistema.SUBTOTAL, Utl.formataMoeda(venda.getValorBruto()));
		setTexto(ComponenteSistema.DESCONTO_VENDA, Utl.formataMoeda(venda.getDesconto()));
		setTexto(ComponenteSistema.ACRESCIMO_VENDA, Utl.formataMoeda(venda.getAcrescimo()));
		setTexto(ComponenteSistema.TOTAL_VENDA, Utl.formataMoeda(venda.getValorLiquido()));
		setTexto(ComponenteSistema.VALOR_PAGO, Utl.formataMoeda(venda.getValorPago()));
		setTexto(ComponenteSistema.SALDO, Utl.formataMoeda(venda.getValorRestante()));
		setTexto(ComponenteSistema.TROCO, Utl.formataMoeda(venda.getValorTroco()));
		// Name and document are overwritten with the sale's values on every refresh.
		setTexto(ComponenteSistema.NOME_CLIENTE, venda.getNome());
		setTexto(ComponenteSistema.CPF_CNPJ_NOTA, venda.getCpfCnpj());
	}

	// ---------------------------------------------------------------- memória de operações

	public void adicionaLinhaMemoria(String linha) {
		executaNaThreadUI(() -> componentes(MemoriaOperacoes.class).forEach(m -> m.adicionaLinha(linha)));
	}

	public void limpaMemoria() {
		executaNaThreadUI(() -> componentes(MemoriaOperacoes.class).forEach(MemoriaOperacoes::limpa));
	}

	// ---------------------------------------------------------------- notificações

	/** Mostra a mensagem nas notificações; o número retornado a remove depois. */
	public synchronized int adicionaNotificacao(String mensagem) {
		// Example: two adds return 1 and 2; removing 1 later leaves only the second message shown.
		mensagensNotificacao.put(++ultimaNotificacao, mensagem);
		exibeNotificacoes();
		return ultimaNotificacao;
	}

	public synchronized void removeNotificacao(int notificacao) {
		// An unknown or already removed number changes nothing and causes no redraw.
		if (mensagensNotificacao.remove(notificacao) != null) {
			exibeNotificacoes();
		}
	}

	public synchronized void limpaNotificacao() {
		mensagensNotificacao.clear();
		exibeNotificacoes();
	}

	private void exibeNotificacoes() {
		// The copy is taken under the lock, so the interface thread gets a list that later changes
		// cannot touch.
		List<String> msgs = new ArrayList<>(mensagensNotificacao.values());
		executaNaThreadUI(() -> notificacoes.forEach(n -> n.notificaMsgs(msgs)));
	}

	// ---------------------------------------------------------------- teclas

	/** Tecla digitada: vai ao diálogo aberto ou, sem diálogo, ao campo atual, às listas e às notificações. */
	public void echoTecla(Tecla tecla) {
		if (tecla == null) {
			return;
		}
		// Copied now so the queued action still targets the dialog open at the time of the key.
		DlgBase dlg = dialogoAberto;
		executaNaThreadUI(() -> {
			// With a dialog open it alone gets the key.
			if (dlg != null) {
				dlg.echoTecla(tecla);
				return;
			}
			if (componenteEntradaDadoAtual != null) {
				componenteEntradaDadoAtual.echoTecla(tecla);
			}
			Collection<PdvStatus> status = PdvDaldanor.get().getStatus();
			for (Grid g : grids) {
				// A grid gets the key only when one of its navigation statuses is among the
				// current PDV statuses.
				if (!Collections.disjoint(g.getStatusRegistroNavegacao(), status)) {
					g.echoTecla(tecla);
				}
			}
			notificacoes.forEach(n -> n.echoTecla(tecla));
		});
	}

	/** Tecla só para o diálogo aberto. */
	public void echoTeclaDialogo(Tecla tecla) {
		DlgBase dlg = dialogoAberto;
		if (dlg != null && tecla != null) {
			executaNaThreadUI(() -> dlg.echoTecla(tecla));
		}
	}

	// ---------------------------------------------------------------- diálogos

	public void registraDialogo(DlgBase dialogo) {
		// Set by each dialog on showing; only one dialog counts as open at a time.
		this.dialogoAberto = dialogo;
	}

	public void desregistraDialogo() {
		this.dialogoAberto = null;
	}

	public DlgBase getDialogoAberto() {
		return dialogoAberto;
	}

	/** Diálogos de processamento e de espera abertos, pela chave. */
	public Map<String, DlgFuture> getDialogosFuturo() {
		return dialogosFuturo;
	}

	/** Cria o diálogo e o mostra na thread da interface; retorna o diálogo já exibido. */
	public <T extends DlgBase> T abreDialogo(Class<T> clazz, Consumer<T> mostrar) {
		// Returns only after the dialog was created and mostrar ran on the interface thread.
		return aguardaThreadUI(() -> {
			T dlg = criaDialogo(clazz);
			mostrar.accept(dlg);
			return dlg;
		});
	}

	public DlgListaSelecao abreDialogoSelecao(boolean multiSelecao, Consumer<DlgListaSelecao> mostrar) {
		return aguardaThreadUI(() -> {
			DlgListaSelecao dlg = criaDialogoSelecao(multiSelecao);
			mostrar.accept(dlg);
			return dlg;
		});
	}

	public DlgMensagem mostraMensagem(TipoMensagem tipo, String titulo, String mensagem) {
		return abreDialogo(DlgMensagem.class, d -> d.mostrar(tipo, titulo, mensagem));
	}

	/** Fecha o diálogo aberto e devolve o display da tela ao texto do sistema. */
	public void fechaDialogo() {
		DlgBase dlg = dialogoAberto;
		// Cleared at once on the calling thread so keys typed from now on no longer reach the
		// dialog, while closing is left to the interface thread.
		desregistraDialogo();
		executaNaThreadUI(() -> {
			if (dlg != null) {
				dlg.fechar();
			}
			if (display != null) {
				// Points the display's changes back at the screen's DISPLAY texts.
				display.setChange(this::atualizaDisplay);
			}
		});
	}

	/** QR code do valor; com monitor do cliente configurado, também nele. */
	public void setDlgQrCode(String valor, String qrCode, int monitor) {
		// The image is generated on the calling thread, before the dialog is queued.
		byte[] imagem = EstiloHelper.getInstance().geraQrCode(qrCode, DialogoQrCode.getInstance().getImagemTamanho());
		abreDialogo(DlgQrCode.class, d -> {
			// The client copy appears only for a monitor number from 2 up to the number of frames:
			// with two frames, monitor 2 shows it, 1 or 3 do not.
			if (monitor > 1 && monitor <= telasCriadas.size()) {
				d.criaDialogoCliente(valor, imagem);
			}
			d.mostrar(valor, imagem);
		});
	}

	public void mostraMensagemProcessando(String mensagem) {
		mostraMensagemProcessando(DLG_PROCESSANDO, mensagem);
	}

	public void mostraMensagemProcessando(String chave, String mensagem) {
		mostraDialogoFuturo(chave, mensagem, DlgMensagemProcessando.class);
	}

	public void fechaMensagemProcessando() {
		fechaMensagemProcessando(DLG_PROCESSANDO);
	}

	public void fechaMensagemProcessando(String chave) {
		// Removed before closing, so a second close for the same key finds nothing and does
		// nothing.
		DlgFuture dlg = dialogosFuturo.remove(chave);
		if (dlg != null) {
			dlg.fechar();
		}
	}

	public void mostraMensagemAguardaDado(String mensagem) {
		mostraDialogoFuturo(DLG_AGUARDA_DADO, mensagem, DlgMensagemAguardaDado.class);
	}

	public void fechaMensagemAguardaDado() {
		// The waiting dialog shares the processing dialogs' map and closing path, under its own
		// key.
		fechaMensagemProcessando(DLG_AGUARDA_DADO);
	}

	/**
	 * Com o diálogo da chave ainda visível só troca a mensagem; senão cria outro. Roda na thread
	 * da interface, depois de qualquer fechamento já pedido.
	 */
	private void mostraDialogoFuturo(String chave, String mensagem, Class<? extends DlgMensagemProcessando> clazz) {
		aguardaThreadUI(() -> {
			DlgFuture dlg = dialogosFuturo.get(chave);
			// isInstance also accepts a subclass, so the dialog is reused only when it is of the
			// asked class and still visible.
			if (dlg != null && clazz.isInstance(dlg.proxy) && ((DlgMensagemProcessando) dlg.proxy).isVisivel()) {
				((DlgMensagemProcessando) dlg.proxy).setMensagem(mensagem);
				return dlg;
			}
			DlgMensagemProcessando real = criaDialogo(clazz);
			real.mostrar(mensagem);
			DlgFuture novo = new DlgFuture();
			novo.proxy = real;
			// Replaces whatever entry the key held before.
			dialogosFuturo.put(chave, novo);
			return novo;
		});
	}

	// ---------------------------------------------------------------- display

	public Display getDisplay() {
		return display;
	}

	/** Mostra o conteúdo do display nos textos DISPLAY da tela. */
	protected void atualizaDisplay() {
		// Sends the display's current content to every DISPLAY component through setTexto.
		setTexto(ComponenteSistema.DISPLAY, display.getDisplay());
	}
}
