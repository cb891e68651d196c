/*
 * Confirmation dialog whose buttons are created once, one per entry of NUMS, and then reused.
 * mostrar labels and adds the first buttons needed for the given texts, and a press reports the
 * button's index through botaoPressionado. fechar empties the button panel again.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.PdvTipo;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.DlgConfirmacao;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class SwingDialogoConfirmacao extends DlgConfirmacao {
	private DaldanorDialog daldanorDialogo;
	private static SwingDialogoConfirmacao instace;
	private List<DaldanorButton> botoesCriados;

	public static SwingDialogoConfirmacao getInstace(JFrame tela) {
		if (instace == null) {
			instace = new SwingDialogoConfirmacao(tela);
		}
		return instace;
	}

	public SwingDialogoConfirmacao(JFrame tela) {
		daldanorDialogo = new DaldanorDialog(tela, DialogoBase.getInstance());
		daldanorDialogo.criaTextArea();
		botoesCriados = new ArrayList<>();
		this.criaBotoesFixos();
	}

	

	public void criaBotoesFixos() {
		for (int i = 0; i < NUMS.length; i++) {
			// A copy of i, so that each listener captures its own index.
			int position = i;
			this.criaBotao(e -> {
				// Only the first press is reported. liberaAcaoBotao is then cleared, so later
				// presses do nothing until it is set again.
				if(liberaAcaoBotao) {
					botaoPressionado(position);
				}
				liberaAcaoBotao = false;
			},"");
		}
	}

	private void criaBotao(ActionListener actionListener, String texto) {
		DaldanorButton botao = new DaldanorButton(DialogoBase.getInstance().getBotoes());
		botao.setText(texto);
		botao.addActionListener(actionListener);
		botoesCriados.add(botao);

	}

	@Override
	public void fechar() {
		daldanorDialogo.doFechar();
		// Emptying the panel lets the next mostrar add only the buttons it needs.
		daldanorDialogo.getPainelBotoes().removeAll();
	}

	@Override
	public void mostrar(String titulo, String mensagem, String... botoes) {
		this.beforeMostrar();
		PdvTipo tipoPdv = PdvDaldanor.get().getPdv().getTipo();
		for (int i = 0; i < botoes.length; i++) {
			// There must be no more texts than pre-created buttons, otherwise get throws
			// IndexOutOfBoundsException.
			DaldanorButton botao = botoesCriados.get(i);
			String texto = "";
			if(tipoPdv.equals(PdvTipo.PDV) || tipoPdv.equals(PdvTipo.TERMINAL_PAGAMENTO)) {
				// On PDV and TERMINAL_PAGAMENTO types the label gets its number, for example
				// "(2)Não" for the second text.
				texto = "(" + (i+1) + ")";
			}
			texto = texto + botoes[i];
			botao.setText(texto);
			daldanorDialogo.getPainelBotoes().add(botao);
		}
		daldanorDialogo.doMostrar(titulo, mensagem);
	}
}
