/*
 * Shows a data-entry dialog with a text area, Ok and Cancelar buttons, and two on-screen
 * keyboards, one numeric and one for text. doMostrar makes only one keyboard visible, depending on
 * tipoDado. While the dialog is open it mirrors the inherited display: doMostrar registers
 * setaMensagem as the display's change callback, and fechar removes it. Ok and Cancelar run the
 * inherited botaoOK or botaoCancelar and then close the dialog. Callers normally share one
 * instance through getInstace.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.utils.Utils;
import daldanor.entidades.TipoDado;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.propriedades.dialogo.DialogoEntradaDado;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.customizados.componentes.DaldanorTeclado;
import daldanor.util.PdvJsonUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SwingDialogoEntradaDado extends DlgEntradaDado {

    private DaldanorDialog daldanorDialogo;
    private static SwingDialogoEntradaDado instace;

    private DaldanorTeclado daldanorTecladoNumero;
    private DaldanorTeclado daldanorTecladoTexto;

    public static SwingDialogoEntradaDado getInstace(JFrame tela) {
        if(instace == null) {
            instace = new SwingDialogoEntradaDado(tela);
        }
        return instace;
    }

    public SwingDialogoEntradaDado(JFrame tela){
        DialogoEntradaDado instance = DialogoEntradaDado.getInstance();
        daldanorDialogo = new DaldanorDialog(tela, instance);
        daldanorDialogo.criaTextArea();

        // The INVERTE_BOTOES flag in the footer properties puts Cancelar before Ok when it is
        // true.
        boolean inverte = PdvJsonUtil.getJsonBooleanString(instance.getRodape(), TipoPropriedades.INVERTE_BOTOES);
        if (!inverte) {
            daldanorDialogo.criaBotao("Ok", e -> doOk());
            daldanorDialogo.criaBotao("Cancelar", e -> doCancela());
        } else {
            daldanorDialogo.criaBotao("Cancelar", e -> doCancela());
            daldanorDialogo.criaBotao("Ok", e -> doOk());
        }
        criaTeclados();
    }

    /**
     * The inherited action runs first; fechar then hides the dialog and removes the display
     * callback.
     */
    private void doOk() {
        botaoOK();
        this.fechar();
    }

    private void doCancela() {
        botaoCancelar();
        this.fechar();
    }

    private void criaTeclados() {
        daldanorTecladoNumero = new DaldanorTeclado();
        daldanorTecladoNumero.utilizaTecladoNumerico();

        daldanorTecladoTexto = new DaldanorTeclado();
        daldanorTecladoTexto.utilizaTecladoTexto(true);

        JTextArea conteudo = daldanorDialogo.getConteudo();
        // The keyboard height is the space left in the content after the button panel, the title,
        // the text area and one font size of margin. For example, a content height of 600 with 80,
        // 40, 30 and 20 leaves 430, and the keyboards get 400 after the 30 subtracted below.
        int alturaCorpo = daldanorDialogo.getDialogoContent().getHeight() - (
                daldanorDialogo.getPainelBotoes().getPreferredSize().height +
                        daldanorDialogo.getTitulo().getPreferredSize().height +
                        conteudo.getPreferredSize().height +
                        conteudo.getFont().getSize());

        JPanel painelTeclado = new JPanel(new BorderLayout(0, 0));
        // Both keyboards share this panel. doMostrar hides one of them, and BorderLayout skips
        // hidden components, so the visible keyboard uses the space.
        painelTeclado.add(daldanorTecladoTexto, BorderLayout.SOUTH);
        painelTeclado.add(daldanorTecladoNumero, BorderLayout.CENTER);
        painelTeclado.setOpaque(false);

        daldanorDialogo.addCorpoDialogo(painelTeclado, BorderLayout.SOUTH);
        Dimension altura = new Dimension(200, alturaCorpo - 30);
        daldanorTecladoNumero.setPreferredSize(altura);
        daldanorTecladoTexto.setPreferredSize(altura);
    }

    @Override
    public void doMostrar(String titulo) {
        beforeMostrar();
        daldanorTecladoTexto.setVisible(!tipoDado.isNumerico());
        daldanorTecladoNumero.setVisible(tipoDado.isNumerico());
        // Alignment comes from the current display data before the dialog opens.
        daldanorDialogo.aplicaAlinhamento(display.getDados());
        daldanorDialogo.doMostrar(titulo, display.getDados());
        // The column count is read from the dialog once it is shown and passed to the display. The
        // callback is registered last, so updates arrive only while the dialog is open.
        this.display.setQtdeColunas(daldanorDialogo.getQtdeColunas());
        this.display.setChange(this::setaMensagem);
    }

    private void setaMensagem() {
        String mensagem = display.getMensagem();
        if (mensagem == null) {
            mensagem = "Sem mensagem de retorno";
        }
        // The display text contains the message, so the message is removed and the rest trimmed to
        // get the typed value. For example, "Quantidade 12." with the message "Quantidade" gives
        // "12.".
        String msg = display.getDisplay().replace(mensagem, "").trim();
        // For NUMERO, INTEIRO and SENHA, a lone or dangling decimal point is completed: "."
        // becomes "0.0", ".5" becomes "0.5" and "3." becomes "3.0". Other types are passed through
        // unchanged.
        if (Utils.in(tipoDado, new Object[]{TipoDado.NUMERO, TipoDado.INTEIRO, TipoDado.SENHA})) {
            if (msg.equals(".")) {
                msg = "0.0";
            }
            else if (msg.startsWith(".")) {
                msg = "0" + msg;
            } else if (msg.endsWith(".")) {
                msg = msg + "0";
            }
            daldanorDialogo.setMensagem(msg);
        } else {
            daldanorDialogo.setMensagem(msg);
        }
    }

    @Override
    public void fechar() {
        this.daldanorDialogo.doFechar();
        // Clearing the callback stops later display changes from writing into the closed dialog.
        display.setChange(null);
    }
}
