/*
 * Builds a dialog with a 250-pixel logo in the center and a column of buttons on the right, then
 * shows it with labels supplied by the caller. The constructor creates one button for each entry
 * of NUMS and keeps them all in botoesCriados. mostrar empties the button panel, relabels the
 * first botoes.length buttons and adds them back before showing the dialog. A click calls
 * botaoPressionado with that button's index only while liberaAcaoBotao is true. The handler then
 * clears the flag, so later clicks do nothing until the flag is set again.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.PdvTipo;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.DlgCupomVerde;
import daldanor.tela.propriedades.DialogoBase;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.customizados.componentes.DaldanorImagem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SwingDialogoCupomVerde extends DlgCupomVerde {

    private DaldanorDialog daldanorDialogo;
    private JPanel painelPrincipal;
    private JPanel painelBotoes;

    private static SwingDialogoCupomVerde instace;

    private List<DaldanorButton> botoesCriados;

    /**
     * Builds the shared instance with the given frame on the first call; on later calls the frame
     * argument is ignored.
     */
    public static SwingDialogoCupomVerde getInstace(JFrame tela) {
        if (instace == null) {
            instace = new SwingDialogoCupomVerde(tela);
        }
        return instace;
    }

    public SwingDialogoCupomVerde(JFrame tela) {
        daldanorDialogo = new DaldanorDialog(tela, DialogoBase.getInstance());
        painelPrincipal = new JPanel(new BorderLayout());
        painelPrincipal.setBorder(new EmptyBorder(2, 2, 2, 2));
        painelPrincipal.setOpaque(false);

        daldanorDialogo.setCorpoDialogo(painelPrincipal);
        DaldanorImagem img = new DaldanorImagem();
        img.setOpaque(false);
        int sizeImagem = 250;
        // Under the BorderLayout of painelPrincipal, the layout manager sets the bounds again
        // whenever it lays out the panel, so these bounds do not hold once the panel is laid out.
        img.setBounds(sizeImagem / 2,0, sizeImagem, sizeImagem);
        img.setLarguraImagem(sizeImagem);
        img.setAlturaImagem(sizeImagem);
        img.setArquivo("logo_cupom_verde.png");
        painelPrincipal.add(img, BorderLayout.CENTER);

        botoesCriados = new ArrayList<>();

        painelBotoes = new JPanel();
        painelBotoes.setOpaque(false);
        // Three rows, one column and 5-pixel gaps. Because the row count is nonzero, GridLayout
        // adds columns when more than three buttons are added.
        painelBotoes.setLayout(new GridLayout(3,1,5,5));
        painelPrincipal.add(painelBotoes, BorderLayout.EAST);

        criaBotoesFixos();
    }

    public void criaBotoesFixos() {
        for (int i = 0; i < NUMS.length; i++) {
            // Copies the index so that each lambda captures its own value; for example, the third
            // button passes 2. The loop variable is not effectively final, so it cannot be
            // captured.
            int position = i;
            criaBotao(e -> {
                if (liberaAcaoBotao) {
                    botaoPressionado(position);
                }
                // Runs after every click, even when the action was skipped.
                liberaAcaoBotao = false;
            });
        }
    }

    private void criaBotao(ActionListener actionListener) {
        DaldanorButton botao = new DaldanorButton(DialogoBase.getInstance().getBotoes());
        botao.addActionListener(actionListener);
        // GridLayout takes the panel's preferred size from the largest preferred cell, here 400 by
        // 200 for each row.
        botao.setPreferredSize(new Dimension(400, 200));
        botoesCriados.add(botao);
    }

    @Override
    public void mostrar(String titulo, String mensagem, String... botoes) {
        super.beforeMostrar();
        PdvTipo tipoPdv = PdvDaldanor.get().getPdv().getTipo();
        painelBotoes.removeAll();
        // botoes may have no more than NUMS.length entries; otherwise botoesCriados.get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < botoes.length; i++) {
            DaldanorButton botao = botoesCriados.get(i);
            String texto = "";
            // Only PDV and TERMINAL_PAGAMENTO get a number prefix, so the second label "Sim"
            // becomes "(2)Sim". Other PDV types show the bare label.
            if (tipoPdv.equals(PdvTipo.PDV) || tipoPdv.equals(PdvTipo.TERMINAL_PAGAMENTO)) {
                texto = "(" + (i + 1) + ")";
            }
            texto += botoes[i];
            botao.setText(texto);
            painelBotoes.add(botao);
        }
        daldanorDialogo.doMostrar(titulo);
    }

    @Override
    public void fechar() {
        daldanorDialogo.doFechar();
    }
}
