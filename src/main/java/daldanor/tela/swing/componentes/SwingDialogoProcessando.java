/*
 * Shows a processing message in a dialog with a text area, a hidden title and no buttons. mostrar
 * and fechar keep the inherited visivel flag in step with the dialog, and setMensagem updates the
 * text. Unlike the other dialogs, it has no shared instance.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.DlgMensagemProcessando;
import daldanor.tela.propriedades.dialogo.DialogoProcessando;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;

import javax.swing.JFrame;

public class SwingDialogoProcessando extends DlgMensagemProcessando {

    private DaldanorDialog daldanorDialogo;

    public SwingDialogoProcessando(JFrame tela) {
        DialogoProcessando dialogoProcessando = DialogoProcessando.getInstance();
        daldanorDialogo = new DaldanorDialog(tela, dialogoProcessando);
        daldanorDialogo.criaTextArea();
        daldanorDialogo.getTitulo().setVisible(false);
    }

    @Override
    public void fechar() {
        // visivel is cleared before the dialog closes; mostrar sets it only after the dialog is
        // shown.
        this.visivel = false;
        this.daldanorDialogo.doFechar();
    }

    public DaldanorDialog getDialog() {
        return this.daldanorDialogo;
    }

    @Override
    public void setMensagem(String mensagem) {
        this.daldanorDialogo.setMensagem(mensagem);
    }

    @Override
    public void mostrar(String mensagem) {
        this.beforeMostrar();
        this.daldanorDialogo.doMostrar("", mensagem);
        this.visivel = true;
    }
}
