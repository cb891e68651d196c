/*
 * Search dialog: text typed into the dialog's text area is passed to the inherited pesquisa
 * function, and the results fill the list below. Ok and Enter select the highlighted item, and
 * Cancelar cancels. Unless GER_EXIBE_SEMPRE_DIALOGOS is off and a physical keyboard exists, the
 * constructor also adds a hidden on-screen text keyboard and an icon button that toggles it.
 * doMostrar registers setaMensagem as the display's change callback and switches the physical
 * keyboard, if there is one, into search-text mode. fechar empties the list, removes the callback
 * and switches that mode off. Subclasses change the confirm button through criaBotaoConfirma,
 * which the constructor calls.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.Configs;
import daldanor.entidades.Tecla;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;
import daldanor.tela.DlgPesquisaDigitacao;
import daldanor.tela.propriedades.dialogo.DialogoListaSelecao;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.customizados.componentes.DaldanorTeclado;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class SwingDialogoPesquisaFiltro extends DlgPesquisaDigitacao {

    private DaldanorDialog daldanorDialogo;
    private static SwingDialogoPesquisaFiltro instace;
    private SwingPainelLista swingPainelLista;
    private DaldanorTeclado daldanorTecladoTexto;
    private daldanor.dispositivos.teclados.DaldanorTeclado teclado;
    /**
     * Field initializers run before the constructor body, so the config value is read once at
     * construction and never rechecked.
     */
    private boolean exibeBotaoTeclado = ConfigService.getInstance().asBoolean(Configs.GER_EXIBE_SEMPRE_DIALOGOS);

    /**
     * Set once in criaScrollLista; escondeTeclado reuses it to size the list with and without the
     * keyboard.
     */
    private int alturaCorpo;

    public static SwingDialogoPesquisaFiltro getInstace(JFrame tela) {
        if (instace == null) {
            instace = new SwingDialogoPesquisaFiltro(tela);
        }
        return instace;
    }

    public SwingDialogoPesquisaFiltro(JFrame tela) {
        JPanel painelConteudo = new JPanel(new BorderLayout(0, 0));

        // criaScrollLista measures the text area and the button panel, so both are created before
        // it runs.
        daldanorDialogo = new DaldanorDialog(tela, DialogoListaSelecao.getInstance());
        daldanorDialogo.criaTextArea();
        // A subclass override runs here, before the subclass's own field initializers.
        criaBotaoConfirma();
        daldanorDialogo.criaBotao("Cancelar", e -> cancelar());
        criaScrollLista(painelConteudo);
        // With the config off and a physical keyboard present, neither the toggle button nor
        // daldanorTecladoTexto is created. escondeTeclado is reachable only through that button.
        if (!exibeBotaoTeclado && PdvDaldanor.get().getTeclado() != null) {
            painelConteudo.setOpaque(false);
            daldanorDialogo.addCorpoDialogo(painelConteudo, BorderLayout.SOUTH);
        } else {
            daldanorDialogo.criaBotaoIconeCorpo(e -> escondeTeclado(), "showTeclado.png");
            criaTeclado(painelConteudo);
        }
        // Can be null; fechar and doMostrar check for null before switching search mode.
        teclado = PdvDaldanor.get().getTeclado();
    }

    protected void criaBotaoConfirma() {
        daldanorDialogo.criaBotao("Ok", e -> this.selecionar(swingPainelLista.retornaUltimoSelecionado()));
    }

    private void criaScrollLista(JPanel telaConteudo) {
        // The body height is the content height minus the button panel, the title, the text area
        // and one font size. For example, 600 - (80 + 40 + 30 + 20) = 430.
        this.alturaCorpo = daldanorDialogo.getDialogoContent().getHeight() - (
                daldanorDialogo.getPainelBotoes().getPreferredSize().height +
                        daldanorDialogo.getTitulo().getPreferredSize().height +
                        daldanorDialogo.getConteudo().getPreferredSize().height +
                        daldanorDialogo.getConteudo().getFont().getSize());

        swingPainelLista = new SwingPainelLista(daldanorDialogo, false);
        // The list is 25 pixels shorter than the body. escondeTeclado uses 205 while the keyboard
        // is shown, which is the same 25 plus the keyboard's 180.
        swingPainelLista.setPreferredSize(new Dimension(200, alturaCorpo - 25));
        swingPainelLista.setAcoesDialogo(new SwingPainelLista.AcaoDialogo() {
            @Override
            public void acaoEntra() {
                // Enter with nothing selected cancels the dialog rather than selecting.
                Integer posicao = swingPainelLista.retornaUltimoSelecionado();
                if (posicao != null) {
                    selecionar(posicao);
                } else {
                    cancelar();
                }
            }

            @Override
            public void acaoCancelar() {
                cancelar();
            }
        });

        daldanorDialogo.getConteudo().getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(final DocumentEvent e) {
                try {
                    // The search runs only from 3 characters on, and shorter text empties the
                    // list. Deletions go through the same path via removeUpdate, so deleting
                    // characters reruns the search.
                    if (e.getDocument().getLength() > 2) {
                        String textoPesquisa = e.getDocument().getText(0, e.getDocument().getLength());
                        // The search result replaces the lista field; short text clears the
                        // existing list in place.
                        lista = pesquisa.apply(textoPesquisa);
                    } else {
                        lista.clear();
                    }
                    // The list reload and the selection of the first item run later on the event
                    // thread, after this listener returns.
                    SwingUtilities.invokeLater(() -> {
                        swingPainelLista.getDaldanorListaSelecao().adicionaItems(retornaLista());
                        swingPainelLista.getDaldanorListaSelecao().selecionaItem(0);
                    });
                } catch (BadLocationException e1) {
                    // On error the trace is printed, and the list is reloaded with the unchanged
                    // lista.
                    e1.printStackTrace();
                }
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                insertUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        telaConteudo.add(swingPainelLista, BorderLayout.CENTER);
    }

    private void criaTeclado(JPanel telaConteudo) {
        daldanorTecladoTexto = new DaldanorTeclado();
        daldanorTecladoTexto.utilizaTecladoTexto(false);

        telaConteudo.add(daldanorTecladoTexto, BorderLayout.SOUTH);
        telaConteudo.setOpaque(false);

        daldanorDialogo.addCorpoDialogo(telaConteudo, BorderLayout.SOUTH);
        Component[] listaComponenteTeclado = daldanorTecladoTexto.getComponents();
        for (Component componente : listaComponenteTeclado) {
            // Each keyboard key gets a preferred height of 38; the width is left to the keyboard's
            // layout.
            componente.setPreferredSize(new Dimension(0, 38));
        }
        Dimension altura = new Dimension(200, 180);
        daldanorTecladoTexto.setPreferredSize(altura);
        // The keyboard starts hidden and appears only through the toggle button.
        daldanorTecladoTexto.setVisible(false);
    }

    @Override
    public void fechar() {
        // The items are cleared, so the next opening shows only what doMostrar loads from
        // retornaLista.
        this.swingPainelLista.getDaldanorListaSelecao().limpaItems();
        this.daldanorDialogo.doFechar();
        this.display.setChange(null);
        if (teclado != null) {
            teclado.setPesquisaTexto(false);
        }
    }

    @Override
    public void doMostrar(String titulo) {
        beforeMostrar();
        // Sets the title with an empty message, so the no-argument doMostrar shows the dialog with
        // those texts.
        this.daldanorDialogo.setTituloMensagem(titulo, "");
        this.swingPainelLista.getDaldanorListaSelecao().adicionaItems(retornaLista());
        this.daldanorDialogo.doMostrar();
        this.display.setQtdeColunas(daldanorDialogo.getQtdeColunas());
        this.display.setChange(this::setaMensagem);
        if (teclado != null) {
            teclado.setPesquisaTexto(true);
        }
    }

    @Override
    public void echoTecla(Tecla tecla) {
        this.swingPainelLista.echoTecla(tecla);
    }

    private void setaMensagem() {
        String mensagem = display.getMensagem();
        if (mensagem == null) {
            mensagem = "Sem mensagem de retorno";
        }
        // Same stripping as in data entry: the display text without the message, trimmed.
        this.daldanorDialogo.setMensagem(display.getDisplay().replace(mensagem, "").trim());
    }

    // Alterna a visibilidade do teclado virtual, ajustando a altura da lista e o ícone do botão
    private void escondeTeclado() {
        // The toggle button must be the body panel's component at index 1. Any other component
        // there makes the cast throw ClassCastException.
        DaldanorButton botaoMostraEscondeTeclado = (DaldanorButton) daldanorDialogo.getPainelCorpo().getComponent(1);
        if (daldanorTecladoTexto.isVisible()) {
            daldanorTecladoTexto.setVisible(false);
            this.swingPainelLista.setPreferredSize(new Dimension(200, this.alturaCorpo - 25));
            if (botaoMostraEscondeTeclado != null) {
                ImageIcon i = new ImageIcon(ClassLoader.getSystemResource("showTeclado.png"));
                botaoMostraEscondeTeclado.setIcon(i);
            }
        } else {
            // Showing the keyboard shrinks the list by its preferred height of 180, from
            // alturaCorpo - 25 to alturaCorpo - 205.
            this.swingPainelLista.setPreferredSize(new Dimension(200, this.alturaCorpo - 205));
            daldanorTecladoTexto.setVisible(true);
            if (botaoMostraEscondeTeclado != null) {
                ImageIcon i = new ImageIcon(ClassLoader.getSystemResource("hideTeclado.png"));
                botaoMostraEscondeTeclado.setIcon(i);
            }
        }
    }
}
