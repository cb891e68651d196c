/*
 * Shows short timed messages through a single DaldanorDialog. mostrar, fechar and setMensagem
 * forward to that dialog, and getDialog exposes it to callers.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.DlgMensagemRapida;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;

import javax.swing.JFrame;

public class SwingDialogoRapido extends DlgMensagemRapida {

	private DaldanorDialog daldanorDialogo;
	
	/**
	 * One DaldanorDialog is reused for every message, built with the shared DialogoBase settings.
	 */
	public SwingDialogoRapido( JFrame tela ) {
		daldanorDialogo = new DaldanorDialog( tela, DialogoBase.getInstance() );
	}
	
	@Override
	public void mostrar( String titulo, String mensagem, int tempo ) {
		beforeMostrar();
		// The text area is recreated on every call, before doMostrar receives the title, message
		// and time.
		daldanorDialogo.criaTextArea();
		daldanorDialogo.doMostrar( titulo, mensagem, tempo );
	}

	@Override
	public void fechar() {
		daldanorDialogo.doFechar();
	}
	
	@Override
	public void setMensagem( String mensagem ) {
		daldanorDialogo.setMensagem( mensagem );
	}
	
	public DaldanorDialog getDialog() {
		return daldanorDialogo;
	}
}
