/*
 * Waiting dialog with a hidden title and a Cancelar button. The visivel field tracks whether the
 * dialog is meant to be on screen.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.PdvStatus;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.DlgMensagemAguardaDado;
import daldanor.tela.propriedades.dialogo.DialogoProcessando;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;

import javax.swing.JFrame;

public class SwingDialogoAguardaDado extends DlgMensagemAguardaDado {
	private DaldanorDialog daldanorDialogo;

	public SwingDialogoAguardaDado(JFrame tela) {
		DialogoProcessando dialogoProcessando = DialogoProcessando.getInstance();
		daldanorDialogo = new DaldanorDialog(tela, dialogoProcessando);
		daldanorDialogo.criaTextArea();
		daldanorDialogo.criaBotao("Cancelar", e -> {
			// Cancel is ignored while the PDV status contains EFETUANDO_CARGA. Otherwise
			// botaoCancelar runs before the dialog closes.
			if(!PdvDaldanor.get().contemStatus(PdvStatus.EFETUANDO_CARGA)) {
				botaoCancelar();
				fechar();
			}
		});

		daldanorDialogo.getTitulo().setVisible(false);
	}

	@Override
	public void fechar() {
		visivel = false;
		daldanorDialogo.doFechar();
	}
	
	public DaldanorDialog getDialog() {
		return daldanorDialogo;
	}

	@Override
	public void mostrar(String mensagem) {
		visivel = true;
		beforeMostrar();
		daldanorDialogo.doMostrar("",mensagem);
	}
	
	@Override
	public void setMensagem(String mensagem) {
		// Only replaces the text. Unlike mostrar, it neither calls beforeMostrar nor opens the
		// dialog, yet it still marks the dialog as visible.
		visivel = true;
		daldanorDialogo.setMensagem(mensagem);
	}
	
}
