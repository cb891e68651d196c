/*
 * Message dialog with a single Ok button, shared as a lazily created instance. doMostrar colours
 * the title and the button according to tipoMensagem, then hands the text to DaldanorDialog. Keys
 * are forwarded to the dialog for scrolling.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Tecla;
import daldanor.tela.DlgMensagem;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.propriedades.PropriedadeGlobal;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.util.SwingUtil;

import java.awt.Color;

import javax.swing.JFrame;

public class SwingDialogo extends DlgMensagem {
	private DaldanorDialog daldanorDialogo;
	private DaldanorButton botaoOk;
	private static SwingDialogo instace;
	
	
	/**
	 * The frame is used only on the first call; later calls return the existing dialog whatever
	 * frame they pass.
	 */
	public static SwingDialogo getInstace(JFrame tela) {
		if (instace == null) {
			instace = new SwingDialogo(tela);
		}
		return instace;
	}

	public SwingDialogo(JFrame tela) {
		daldanorDialogo = new DaldanorDialog(tela,DialogoBase.getInstance());
		daldanorDialogo.criaTextArea();
		// The Ok button is kept in a field so that doMostrar can recolour it on every show.
		botaoOk = daldanorDialogo.criaBotao("Ok", e -> {
			botaoOK();
		});

	}

	@Override
	protected void doMostrar(String titulo, String mensagem) {
		this.beforeMostrar();
		// A null or empty title is shown as an empty string.
		titulo = StringUtil.nullOrEmpty(titulo) ? "" : titulo;
		
		switch (tipoMensagem) {
		case ERRO: {
			Color corErro = SwingUtil.getColorFromString(DialogoBase.getInstance().getCorErro());
			daldanorDialogo.getTitulo().setForeground(corErro);
			botaoOk.setBackground(corErro);
			break;
		}
		case ALERTA: {
			Color corAlerta = SwingUtil.getColorFromString(DialogoBase.getInstance().getCorAlerta());
			daldanorDialogo.getTitulo().setForeground(corAlerta);
			botaoOk.setBackground(corAlerta);
			break;
		}
		// Any other message type uses the global primary colour for the title and the global
		// secondary colour for the button.
		default: {
			Color corPrimaria = SwingUtil.getColorFromString(PropriedadeGlobal.getInstance().getCorPrimaria());
			Color corSecundaria = SwingUtil.getColorFromString(PropriedadeGlobal.getInstance().getCorSecundaria());
			daldanorDialogo.getTitulo().setForeground(corPrimaria);
			botaoOk.setBackground(corSecundaria);
			break;
		}

		}
		daldanorDialogo.doMostrar(titulo, mensagem);
	}

	@Override
	public void fechar() {
		daldanorDialogo.doFechar();
	}
	
	@Override
	public void echoTecla(Tecla tecla) {
		daldanorDialogo.rolagemDialogo(tecla);
	}

	
}
