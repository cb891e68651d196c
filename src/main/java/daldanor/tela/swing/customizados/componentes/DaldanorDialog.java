/*
 * A modal-layer overlay covering the whole frame, holding a content box with title, body and a
 * footer button row built from a DialogoBase. Showing sets title and message, disables the
 * screen's buttons and grids, and brings the overlay to the front. It then raises any visible
 * priority processing dialogs above it and makes it visible. Closing re-enables the screen only
 * when no tracked dialog is still visible, then cancels the auto-close timer, clears the message
 * and hides. UI changes are queued through Tela.get().executaNaThreadUI, so these methods may be
 * called from other threads such as the timer's.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.utils.TiposUtl;
import daldanor.entidades.Tecla;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Botao;
import daldanor.tela.ComponenteStatus;
import daldanor.tela.DlgFuture;
import daldanor.tela.DlgMensagemProcessando;
import daldanor.tela.Grid;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.DisplayPropriedades;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.SwingBotao;
import daldanor.tela.swing.componentes.SwingDialogoAguardaDado;
import daldanor.tela.swing.componentes.SwingDialogoProcessando;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

public class DaldanorDialog extends DaldanorPainel {

	
	private static final long serialVersionUID = -8310605389269134818L;
	
	/**
	 * Text area for the message; it stays null until criaTextArea runs, and setMensagem checks for
	 * that.
	 */
	private JTextArea conteudo;
	private DaldanorLabel titulo;
	private DaldanorPainel painelBotoes;
	private JsonObject propriedadesBotoes;
	private JFrame tela;
	/**
	 * The most recent auto-close timer; a timed doMostrar replaces it, and a task only closes the
	 * dialog while its timer is still this one.
	 */
	private Timer timer;
	private int qtdeColunas;
	private DaldanorPainel painelCorpo;
	private JLabel labelMsgOverride;
	private DialogoBase dialogoBase;
	private DaldanorPainel dialogoContent;
	private DaldanorScrollPane daldanorScrollPane;
	
	public DaldanorDialog(final JFrame tela, final DialogoBase dialogoBase) {
		super(dialogoBase.getPropriedades());
		iniciaComponente(tela, dialogoBase);
	}
	
	private void iniciaComponente(final JFrame tela, final DialogoBase dialogoBase) {
		this.dialogoBase = dialogoBase;
		this.tela = tela;
		
		criaComponentesDialogo();
	}
	
	public void criaComponentesDialogo() {
		dialogoContent = new DaldanorPainel(dialogoBase.getPropriedades(), new BorderLayout(0, 0));
		
		final int altura = Integer.valueOf(dialogoBase.getAltura());
		final int largura = Integer.valueOf(dialogoBase.getLargura());
		// With no explicit position, the box is centered, e.g. frame width 1024 and dialog width
		// 400 give left = (1024 - 400) / 2 = 312.
		final int esquerda = dialogoBase.getEsquerda() == null ? (tela.getWidth() - largura) / 2 : dialogoBase.getEsquerda().intValue();
		final int topo = dialogoBase.getTopo() == null ? (tela.getHeight() - altura) / 2 : dialogoBase.getTopo().intValue();
		dialogoContent.setBounds(esquerda, topo, largura, altura);
		dialogoContent.setBackground(corFundo);
		
		// A null layout lets the overlay place dialogoContent by its own bounds, while the overlay
		// itself spans the whole frame.
		setLayout(null);
		setBounds(0, 0, tela.getWidth(), tela.getHeight());
		setVisible(false);
		// Non-opaque so Swing does not clear the overlay; the translucent veil painted in
		// paintComponent lets the screen behind show through.
		setOpaque(false);
		
		titulo = new DaldanorLabel(dialogoBase.getTitulo());
		SwingEstiloHelper.aplicaEspacoInterno(titulo, dialogoBase.getTitulo());
		dialogoContent.add(titulo, BorderLayout.NORTH);
		
		painelCorpo = new DaldanorPainel(dialogoBase.getCorpo());
		painelCorpo.setLayout(new BorderLayout(0, 0));
		dialogoContent.add(painelCorpo, BorderLayout.CENTER);
		
		// With one row fixed, GridLayout ignores the column count and adds a column per button
		// that criaBotao places here.
		painelBotoes = new DaldanorPainel(dialogoBase.getRodape(), new GridLayout(1, 3, 10, 10));
		propriedadesBotoes = dialogoBase.getBotoes();
		dialogoContent.add(painelBotoes, BorderLayout.SOUTH);
		
		add(dialogoContent);
		
		// doMostrar later casts the content pane to DaldanorPainel, so the frame's content pane must
		// be one.
		tela.getContentPane().add(this, JLayeredPane.MODAL_LAYER);
	}
	
	@Override
	protected void paintComponent(final Graphics g) {
		
		// The 90%-opaque black veil is drawn only when PdvDaldanor has no teclado; otherwise the
		// overlay paints nothing itself. Child components are still painted either way.
		if (PdvDaldanor.get().getTeclado() == null) {
			final Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
			g2d.setColor(Color.BLACK);
			g2d.fillRect(0, 0, tela.getWidth(), tela.getHeight());
		}
	}
	
	public void criaTextArea() {
		qtdeColunas = DisplayPropriedades.getInstance().getQtdeColunas();
		qtdeColunas = PdvJsonUtil.getJsonInt(dialogoBase.getCorpo(), TipoPropriedades.COLUNAS);
		
		conteudo = new DaldanorTextArea(dialogoBase.getDescricao());
		
		final DefaultCaret caret = (DefaultCaret) conteudo.getCaret();
		// NEVER_UPDATE keeps the caret from moving when setText replaces the document, so the view
		// is not scrolled to the end of a long message.
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		
		daldanorScrollPane = new DaldanorScrollPane(conteudo, new JsonObject());
		daldanorScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		daldanorScrollPane.setBorder(null);
		daldanorScrollPane.setOpaque(false);
		daldanorScrollPane.getViewport().setOpaque(false);
		// A zero-size vertical scrollbar hides the bar while keeping the viewport scrollable
		// through rolagemDialogo.
		daldanorScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
		daldanorScrollPane.setBorder(new EmptyBorder(0, 0, 0, 5));
		
		painelCorpo.add(daldanorScrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Requires criaTextArea to have run first. Each arrow key scrolls by 40, and any other key is
	 * ignored.
	 */
	public void rolagemDialogo(final Tecla tecla) {
		if (tecla == Tecla.UPARROW) {
			daldanorScrollPane.navegaParaCima(40);
		} else if (tecla == Tecla.DOWNARROW) {
			daldanorScrollPane.navegaParaBaixo(40);
		}
	}
	
	/**
	 * Added without a constraint, so BorderLayout places the component in the CENTER of the body.
	 */
	public void setCorpoDialogo(final JComponent component) {
		painelCorpo.add(component);
	}
	
	public void addCorpoDialogo(final JComponent component, final String borderLayout) {
		painelCorpo.add(component, borderLayout);
	}
	
	/**
	 * tempo must be positive, because Timer.schedule rejects a period of zero or less. The task
	 * fires at once but sleeps tempo ms before closing. The timer == timerAtual check stops an
	 * older, already-running task from closing a dialog that a newer call has shown. For example,
	 * show with 3000, then again with 5000 one second later: the first task wakes at 3s and does
	 * nothing.
	 */
	public void doMostrar(final String titulo, final String mensagem, final int tempo) {
		doMostrar(titulo, mensagem);
		
		if (timer != null) {
			timer.cancel();
		}
		final Timer timerAtual = new Timer();
		timer = timerAtual;
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(tempo);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				if (timer == timerAtual) {
					doFechar();
				}
			}
			
		}, 0, tempo);
	}
	
	public void doMostrar(final String titulo, final String mensagem) {
		setTituloMensagem(titulo, mensagem);
		doMostrar();
	}
	
	public void doMostrar(final String titulo) {
		doMostrar(titulo, "");
	}
	
	/**
	 * Every DlgFuture proxy must be a DlgMensagemProcessando, and a proxy that is not a
	 * SwingDialogoProcessando is assumed to be a SwingDialogoAguardaDado. Visible priority dialogs
	 * are set to z-order 0 after this overlay is moved to front, so they stay above it.
	 */
	public void doMostrar() {
		
		Tela.get().executaNaThreadUI(() -> {
			final DaldanorPainel daldanorPainel = (DaldanorPainel)tela.getContentPane();
			daldanorPainel.moveToFront(DaldanorDialog.this);
			
			Tela.get().getDialogosFuturo().forEach((key, value) -> {
				DlgMensagemProcessando proxy = (DlgMensagemProcessando)value.getProxy();
				if (proxy.isVisivel() && proxy.isExibicaoPrioritaria()) {
					if (proxy instanceof SwingDialogoProcessando) { 
						daldanorPainel.setComponentZOrder(((SwingDialogoProcessando)proxy).getDialog(), 0);
					} else {
						daldanorPainel.setComponentZOrder(((SwingDialogoAguardaDado)proxy).getDialog(), 0);
					}
				}
			});
			
			// Visibility is set only after the z-order is arranged, so the overlay never appears
			// above a priority dialog.
			setVisible(true);
		});
	}
	
	public void setTituloMensagem(final String titulo, final String mensagem) {
		Tela.get().executaNaThreadUI(() -> {
			this.titulo.setText(titulo);
			// Showing a message always disables the screen behind the dialog.
			desabilitarComponentes(false);
			setMensagem(mensagem);
		});
	}
	
	/**
	 * Passing false disables the screen's buttons and grids. Passing true re-enables them. Botao
	 * entries must be SwingBotao, and Grid tables must be DaldanorTable.
	 */
	public void desabilitarComponentes(final boolean enable) {
		
		final List<ComponenteStatus> componentsStatus = Tela.get().getComponentsStatus();
		
		for (final ComponenteStatus componenteStatus : componentsStatus) {
			if (componenteStatus instanceof Botao) {
				final SwingBotao botao = (SwingBotao) componenteStatus;
				if (!enable) {
					// Disabling switches the visual component off directly; enabling instead calls
					// SwingBotao.setEnabled() and does not force the visual component on.
					botao.getComponenteVisual().setEnabled(enable);
				} else {
					botao.setEnabled();
				}
				// Skips the Grid check for an entry already handled as a Botao.
				continue;
			}
			if (componenteStatus instanceof Grid) {
				((DaldanorTable) ((Grid) componenteStatus).getTable()).setEnabled(enable);
			}
		}
	}
	
	public void setMensagem(final String mensagem) {
		
		// The message goes to the text area if it exists, else to labelMsgOverride, else it is
		// dropped.
		Tela.get().executaNaThreadUI(() -> {
			if (conteudo != null) {
				conteudo.setText(mensagem);
			} else if (labelMsgOverride != null) {
				labelMsgOverride.setText(mensagem);
			}
		});
	}
	
	/**
	 * Requires conteudo from criaTextArea. Orientation is reset to left-to-right on every call. A
	 * numeric message such as "12,50", read as "12.50", switches to right-to-left so the number
	 * lines up on the right.
	 */
	public void aplicaAlinhamento(final String mensagem) {
		conteudo.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		
		if (mensagem == null) {
			return;
		}
		
		final String valor = mensagem.replace(",", ".");
		
		if (TiposUtl.isNumeric(valor)) {
			conteudo.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
		}
	}
	
	public void doFechar() {
		
		Tela.get().executaNaThreadUI(() -> {
			final Set<Map.Entry<String, DlgFuture>> dlgs = Tela.get().getDialogosFuturo().entrySet();
			// The screen stays disabled while any tracked dialog with a proxy is still visible; it
			// is re-enabled only when none is.
			final boolean existeDialogoAberto = dlgs.stream().anyMatch(e -> (e.getValue().getProxy() != null) && ((DlgMensagemProcessando) e.getValue().getProxy()).isVisivel());
			
			desabilitarComponentes(!existeDialogoAberto);
			
			if (timer != null) {
				timer.cancel();
			}
			
			// Clears the text so a later show without a message does not display the old one.
			setMensagem(null);
			
			setVisible(false);
		});
	}
	
	/**
	 * Every footer button uses the shared button properties; setText goes through DaldanorButton's
	 * HTML wrapping.
	 */
	public DaldanorButton criaBotao(final String texto, final ActionListener actionListener) {
		final DaldanorButton botao = new DaldanorButton(propriedadesBotoes);
		botao.setText(texto);
		botao.addActionListener(actionListener);
		painelBotoes.add(botao);
		return botao;
	}
	
	/**
	 * An empty icon name skips the icon. Otherwise the resource is loaded through the system class
	 * loader and set with JButton's Icon overload, which bypasses DaldanorButton's rescaling, so
	 * the icon keeps its natural size. The button goes to the EAST of the body.
	 */
	public DaldanorButton criaBotaoIconeCorpo(final ActionListener actionListener, final String nomeIcone) {
		final DaldanorButton botao = new DaldanorButton(propriedadesBotoes);
		botao.addActionListener(actionListener);
		
		if (!"".equals(nomeIcone)) {
			final ImageIcon i = new ImageIcon(ClassLoader.getSystemResource(nomeIcone));
			botao.setIcon(i);
		}
		
		painelCorpo.add(botao, BorderLayout.EAST);
		return botao;
	}
	
	public JTextArea getConteudo() {
		return conteudo;
	}
	
	public int getQtdeColunas() {
		return qtdeColunas;
	}
	
	public DaldanorLabel getTitulo() {
		return titulo;
	}
	
	public DaldanorPainel getPainelBotoes() {
		return painelBotoes;
	}
	
	public DaldanorPainel getPainelCorpo() {
		return painelCorpo;
	}
	
	public DaldanorPainel getDialogoContent() {
		return dialogoContent;
	}
	
}
