/*
 * Shows a selection list, held in a SwingPainelLista, inside a dialog with Ok and Cancelar
 * buttons. doMostrar loads the inherited items and their codes, and can add a header, a footer and
 * a font size override. fechar undoes these settings and selects the first item again, so the
 * reused instance opens in a clean state. Ok and Enter act on the last selected position. In
 * multi-selection mode, mouse clicks and the VEZES key recompute a footer total from the last word
 * of each selected item. atualizaLista reloads the items on the UI thread and keeps the current
 * selection.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.Tecla;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.dialogo.DialogoListaSelecao;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JFrame;

public class SwingDialogoListaSelecao extends DlgListaSelecao {

    private DaldanorDialog daldanorDialogo;
    private DialogoListaSelecao dialogoListaSelecao = DialogoListaSelecao.getInstance();
    private static SwingDialogoListaSelecao instace;
    /**
     * Protected so that SwingDialogoMultiSelecao can read the selected positions in its override.
     */
    protected SwingPainelLista swingPainelLista;

    /**
     * Always returns the single-selection dialog; SwingDialogoMultiSelecao keeps its own instance.
     */
    public static SwingDialogoListaSelecao getInstace(JFrame tela) {
        if(instace == null){
            instace = new SwingDialogoListaSelecao(tela, false);
        }
        return instace;
    }

    public SwingDialogoListaSelecao(JFrame tela, boolean multiSelecao) {
        daldanorDialogo = new DaldanorDialog(tela, dialogoListaSelecao);

        swingPainelLista = new SwingPainelLista(daldanorDialogo, multiSelecao);
        swingPainelLista.setAcoesDialogo(new SwingPainelLista.AcaoDialogo() {
            @Override
            public void acaoEntra() {
                acaoEntraDialogo();
            }

            @Override
            public void acaoCancelar() {
                botaoCancelar();
            }
        });

        // Only multi-selection lists keep the footer total up to date on mouse clicks.
        if (multiSelecao) {
            swingPainelLista.getDaldanorListaSelecao().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    calcularValorFooter();
                }
            });
        }

        daldanorDialogo.setCorpoDialogo(swingPainelLista);
        daldanorDialogo.criaBotao("Ok", e -> botaoOK(swingPainelLista.retornaUltimoSelecionado()));
        daldanorDialogo.criaBotao("Cancelar", e -> botaoCancelar());
    }

    protected void calcularValorFooter() {
        // Runs only when an item is selected and a footer label exists. Each selected item is
        // split on spaces, and its last word is parsed as an amount; two items ending in 10 and
        // 5.5 give a total of 15.5.
        if (swingPainelLista.getDaldanorListaSelecao().getSelectedValue() != null && swingPainelLista.getFooter() != null) {
            Double valorRecebidoTotal = new Double(0);
            for (int i : swingPainelLista.getDaldanorListaSelecao().getPosicoesSelecionadas()) {
                String[] data = selecionarDado(i).split(" ");
                if (data.length > 0) {
                    valorRecebidoTotal += Utl.formataMoeda(data[data.length - 1]);
                }
            }
            // The label and the formatted total are padded with spaces to widths of 42 and 9
            // characters.
            swingPainelLista.getFooter().setText(Utl.lpad("Valor total: ", ' ', 42) + Utl.lpad(Utl.formataMoeda(valorRecebidoTotal.doubleValue()), ' ', 9));
        }
    }

    protected void acaoEntraDialogo() {
        this.selecionar(swingPainelLista.retornaUltimoSelecionado());
    }

    @Override
    public void fechar() {
        // Resets the font override, the header, the footer and the selection, then selects item 0
        // before hiding, so the next opening starts at the top with default settings.
        Tela.get().desregistraDialogo();
        this.dialogoListaSelecao.setFontOverride(null);
        this.swingPainelLista.setHeaderInvisivel();
        this.swingPainelLista.setFooterInvisivel();
        this.swingPainelLista.getDaldanorListaSelecao().limpaSelecionados();
        this.swingPainelLista.getDaldanorListaSelecao().selecionaItem(0);
        this.daldanorDialogo.doFechar();
    }

    @Override
    protected void doMostrar(String titulo, Integer fontSize, String header, String footer) {
        beforeMostrar();
        // The override keeps the list font's family and style and changes only its size.
        if (fontSize != null) {
            Font fontItem = SwingEstiloHelper.jsonToFont(dialogoListaSelecao.getLista());
            Font fontOverride = new Font(fontItem.getName(), fontItem.getStyle(), fontSize);
            this.dialogoListaSelecao.setFontOverride(fontOverride);
        }
        if (!StringUtil.nullOrEmpty(header)) {
            this.swingPainelLista.criaHeaderLabel(header);
        }
        // Selection by code is switched on before the items are loaded together with their codes.
        swingPainelLista.setUtilizaSelecaoPorCodigo(true);
        this.swingPainelLista.getDaldanorListaSelecao().adicionaItems(retornaLista(), retornaListaCodigos());
        if (!StringUtil.nullOrEmpty(footer)) {
            this.swingPainelLista.criaFooterLabel(footer);
        }
        this.daldanorDialogo.doMostrar(titulo);
    }

    @Override
    public void echoTecla(Tecla tecla) {
        this.swingPainelLista.echoTecla(tecla);
        // VEZES reaches the panel first; the footer total is then recomputed, just as after a
        // mouse click.
        if (tecla == Tecla.VEZES) {
            calcularValorFooter();
        }
    }

    @Override
    public void atualizaLista(List<Tuple2<Integer, String>> lista) {
        // The inherited list is updated first so that retornaLista and retornaListaCodigos return
        // the new data. The position that was last selected is then selected again.
        Tela.get().executaNaThreadUI(() -> {
            super.atualizaLista(lista);
            this.swingPainelLista.getDaldanorListaSelecao().adicionaItems(retornaLista(), retornaListaCodigos());
            this.swingPainelLista.getDaldanorListaSelecao().selecionaItem(this.swingPainelLista.retornaUltimoSelecionado());
            this.swingPainelLista.repaint();
        });
    }
}
