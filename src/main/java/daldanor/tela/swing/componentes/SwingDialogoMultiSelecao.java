/*
 * Multi-selection variant of the list dialog. Enter does not select a single item; it writes the
 * codes of all selected positions, joined by StringUtil.arrayListToString, into the PDV's input
 * buffer and then clears the selection.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.utils.StringUtil;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.swing.customizados.componentes.DaldanorJList;

import java.util.LinkedList;

import javax.swing.JFrame;

public class SwingDialogoMultiSelecao extends SwingDialogoListaSelecao {

    private static SwingDialogoMultiSelecao instace;

    /**
     * Uses its own instance field, so this method and SwingDialogoListaSelecao.getInstace return
     * different dialogs.
     */
    public static SwingDialogoListaSelecao getInstace(JFrame tela) {
        if (instace == null){
            instace = new SwingDialogoMultiSelecao(tela);
        }
        return instace;
    }

    public SwingDialogoMultiSelecao(JFrame tela) {
        super(tela, true);
    }

    @Override
    protected void acaoEntraDialogo() {
        DaldanorJList lista = swingPainelLista.getDaldanorListaSelecao();
        LinkedList<Integer> posicoesSelecionadas = lista.getPosicoesSelecionadas();
        PdvDaldanor.get().getEntradaDado().setBufferEntrada(StringUtil.arrayListToString(retornaCodigosSelecionados(posicoesSelecionadas)));
        lista.limpaSelecionados();
    }
}
