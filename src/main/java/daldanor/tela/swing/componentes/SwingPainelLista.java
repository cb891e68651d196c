/*
 * Builds a Swing panel that shows a selectable list in a scroll pane, with large up and down arrow
 * buttons on the east side and optional header and footer labels. The constructor sizes the panel
 * from the owning dialog, then creates the scroll pane and then the arrow buttons. echoTecla is
 * the single entry point for keys and for the arrow buttons. Arrows move the selection, digits and
 * backspace select by code when that mode is on, ESC and ENTRA are passed to the AcaoDialogo
 * callback, and VEZES toggles a check in multi-selection. setAcoesDialogo must be called before
 * ESC or ENTRA arrives, because the callback is used without a null check.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Tecla;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.propriedades.dialogo.DialogoListaSelecao;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorDialog;
import daldanor.tela.swing.customizados.componentes.DaldanorJList;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class SwingPainelLista extends DaldanorPainel {
    
    private static final long serialVersionUID = 2160850609405085983L;
    private DaldanorJList           daldanorListaSelecao      = new DaldanorJList();
    private JScrollPane          daldanorScrollPane;
    private DaldanorPainel            painelBarraRolagem;
    /**
     * Receives ESC and ENTRA from echoTecla and is never null-checked, so it has to be set before
     * those keys are routed here.
     */
    private AcaoDialogo acoesDialogo;
    /**
     * Starts false, so selection by typed code stays off until setUtilizaSelecaoPorCodigo(true) is
     * called.
     */
    private boolean              utilizaSelecaoPorCodigo;
    private JLabel header;
    private JLabel footer;

    public interface AcaoDialogo {
        
        public void acaoEntra();
        
        public void acaoCancelar();
    } 

       
    public SwingPainelLista(DaldanorDialog daldanorDialogo, boolean multiSelecao) {
        super(new JsonObject());
        daldanorListaSelecao.setMultiSelecao(multiSelecao);
        setLayout(new BorderLayout(0, 0));
        setBorder(new EmptyBorder(0, 0, 0, 0));
        
        JTextArea conteudo = daldanorDialogo.getConteudo();
        // A dialog without a content area adds nothing to the subtracted height. For example, a
        // 600 px dialog with 80 px of buttons, a 40 px title and 60 px of content in a 20 pt font
        // leaves 400 px, and the preferred height becomes 335.
        int heightConteudo = conteudo == null ? 0 : conteudo.getPreferredSize().height;
        int sizeFontConteudo = conteudo == null ? 0 : conteudo.getFont().getSize();
        int alturaCorpo = daldanorDialogo.getHeight() - (daldanorDialogo.getPainelBotoes().getPreferredSize().height + daldanorDialogo.getTitulo().getPreferredSize().height + heightConteudo + sizeFontConteudo);
        setPreferredSize(new Dimension(200, alturaCorpo -65));
        inicializaScrollPane();
        criaBotoesRolagem();
    }
    
    
    private void inicializaScrollPane() {
        daldanorScrollPane = new JScrollPane(daldanorListaSelecao);
        daldanorScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        daldanorScrollPane.setBorder(null);
        daldanorScrollPane.setOpaque(false);
        daldanorScrollPane.getViewport().setOpaque(false);
        // A zero-size vertical bar takes no width, so the arrow buttons act as the visible scroll
        // control while scrolling still works through the viewport; each wheel notch moves 16 px.
        daldanorScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
        daldanorScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        daldanorScrollPane.getVerticalScrollBar().setAutoscrolls(true);
        add(daldanorScrollPane, BorderLayout.CENTER);
    }


    private void criaBotoesRolagem() {
        // The null guard means repeated calls add the arrow column only once.
        if (painelBarraRolagem == null) {
            painelBarraRolagem = new DaldanorPainel(DialogoListaSelecao.getInstance().getCorpo());
            painelBarraRolagem.setPreferredSize(new Dimension(70, 5));
            painelBarraRolagem.setBorder(new EmptyBorder(15, 0, 9, 10));
            DaldanorButton botaoUpArrow = new DaldanorButton(DialogoListaSelecao.getInstance().getBotoes());
            final Font font = botaoUpArrow.getFont();
            // Both arrows use the button's base font at 10 points larger so they are easy to
            // touch.
            botaoUpArrow.setFont(new Font(font.getFontName(), font.getStyle(), font.getSize() + 10));
            botaoUpArrow.setText("\u2191");
            DaldanorButton botaoDownArrow = new DaldanorButton(DialogoListaSelecao.getInstance().getBotoes());
            botaoDownArrow.setText("\u2193");
            botaoDownArrow.setFont(new Font(font.getFontName(), font.getStyle(), font.getSize() + 10));
            // The buttons call echoTecla just like the keyboard arrow keys, so the movement rules
            // live in one place.
            botaoUpArrow.addActionListener(e -> echoTecla(Tecla.UPARROW));
            botaoDownArrow.addActionListener(e -> echoTecla(Tecla.DOWNARROW));
            painelBarraRolagem.add(botaoUpArrow);
            painelBarraRolagem.add(botaoDownArrow);
            // Two rows with a 50 px vertical gap place the up arrow above the down arrow.
            painelBarraRolagem.setLayout(new GridLayout(2, 1, 0, 50));
            painelBarraRolagem.setVisible(true);
            add(painelBarraRolagem, BorderLayout.EAST);
        }
    }

    
    /**
     * The first call creates the label and adds it at NORTH, and later calls only replace its text
     * and show it again. The label width is read from the scroll pane, so the constructor must
     * have run inicializaScrollPane first.
     */
    public void criaHeaderLabel(String texto){    	
        if(header != null){
        	header.setText(texto);
        	header.setVisible(true);
        } else {
	        header = new JLabel(texto);
	        header.setBounds(0, 0, daldanorScrollPane.getWidth(), 20);    
	        JsonObject props = DialogoListaSelecao.getInstance().getLista();
	        SwingEstiloHelper.aplicaBorda(header, props);
	        SwingEstiloHelper.aplicaFonte(header, props);	        
	        // setBorder replaces the border set by aplicaBorda, leaving a single 1 px black line
	        // under the text.
	        header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
	        add(header, BorderLayout.NORTH);
        }
    }

    /**
     * Works like criaHeaderLabel but places the label at SOUTH; it also draws its line on the
     * bottom edge.
     */
    public void criaFooterLabel(String texto){    	
        if(footer != null){
        	footer.setText(texto);
        	footer.setVisible(true);
        } else {
	        footer = new JLabel(texto);
	        footer.setBounds(0, 0, daldanorScrollPane.getWidth(), 20);    
	        JsonObject props = DialogoListaSelecao.getInstance().getLista();
	        SwingEstiloHelper.aplicaBorda(footer, props);
	        SwingEstiloHelper.aplicaFonte(footer, props);	        
	        footer.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
	        add(footer, BorderLayout.SOUTH);
        }
    }

    /**
     * Hides the label without removing it, so a later criaHeaderLabel can show it again; the call
     * does nothing if no header was ever created.
     */
    public void setHeaderInvisivel(){
    	if(header != null)
    		header.setVisible(false);	        
    }

    public void setFooterInvisivel(){
    	if(footer != null)
    		footer.setVisible(false);	        
    }

    public void echoTecla(Tecla tecla) {
        Integer position = retornaUltimoSelecionado();
        // This holds the last index, not the count. Since the test needs it above zero, a list
        // with zero or one item ignores the arrows.
        final int tamanhoLista = daldanorListaSelecao.getModel().getSize() - 1;
        if (tamanhoLista > 0 && (tecla == Tecla.UPARROW || tecla == Tecla.DOWNARROW)) {
            // With no last-informed item nothing moves. At the ends the position is clamped: in a
            // 5-item list, DOWN at index 4 stays at 4, and that item is selected again.
            if (position != null) {
                if (tecla == Tecla.UPARROW && position > 0)
                    position--;
                else if (tecla == Tecla.DOWNARROW && position < tamanhoLista)
                    position++;
                daldanorListaSelecao.selecionaItem(position);
            }
        }
        // This runs for every key, because selecionaPorDigitacao itself ignores anything other
        // than digits and backspace.
        if (utilizaSelecaoPorCodigo) {
            selecionaPorDigitacao(tecla);
        }
        // ESC returns here so nothing further runs, while ENTRA falls through to the
        // multi-selection check.
        if (tecla == Tecla.ESC) {
            acoesDialogo.acaoCancelar();
            return;
        } 
        if (tecla == Tecla.ENTRA) {
            acoesDialogo.acaoEntra();
        } 
        
        // VEZES toggles the check on the last selected item only when the list allows
        // multi-selection.
        if(daldanorListaSelecao.isMultiSelecao()){
            if(tecla == Tecla.VEZES){
                daldanorListaSelecao.checkUltimoSelecionado();
            }
        }        
    }
    
    /**
     * Reads the PDV's global input buffer instead of the key itself, so the buffer must already
     * contain the digits typed so far.
     */
    private void selecionaPorDigitacao(Tecla tecla){
        if (Tecla.isNumero(tecla) || tecla == Tecla.BACKSPACE) {
            final Object bufferEntrada = PdvDaldanor.get().getEntradaDado().getBufferEntrada();
            final String b = String.valueOf(bufferEntrada);
            boolean encontrado = false;
            if (!StringUtil.nullOrEmpty(b)) {
                final long codigo = Long.parseLong(b);
                // When the typed code is above the list's highest code the search is skipped.
                // Otherwise the first position in getCodigos whose code equals it is selected by
                // that same index. For example, buffer "12" with codes [5, 12, 30] selects index
                // 1.
                if (daldanorListaSelecao.getMaxCodigo() >= codigo) {
                    for (int i = 0; i < daldanorListaSelecao.getCodigos().size(); i++) {
                        final Integer c = daldanorListaSelecao.getCodigos().get(i);
                        if (codigo == c) {
                            daldanorListaSelecao.selecionaItem(i);
                            encontrado = true;
                            break;
                        }
                    }
                }
            }
            // An empty buffer, a code above the maximum or a code matching nothing all lead to
            // selecionaItem(-1).
            if (!encontrado) {
                daldanorListaSelecao.selecionaItem(-1);
            }
        }        
    }
    
    
    /**
     * May return null when nothing has been informed yet, and echoTecla then skips the arrow
     * movement.
     */
    public Integer retornaUltimoSelecionado() {
        return daldanorListaSelecao.getUltimoInformado();
    }

    public void setAcoesDialogo(AcaoDialogo acoesDialogo) {
        this.acoesDialogo = acoesDialogo;
    }

    public DaldanorJList getDaldanorListaSelecao() {
        return daldanorListaSelecao;
    }

    public boolean isUtilizaSelecaoPorCodigo() {
        return utilizaSelecaoPorCodigo;
    }

    public void setUtilizaSelecaoPorCodigo(boolean utilizaSelecaoPorCodigo) {
        this.utilizaSelecaoPorCodigo = utilizaSelecaoPorCodigo;
    }

	public JLabel getFooter() {		
		return footer;
	}

	/**
	 * Only replaces the field and does not add the label to the panel; a later criaFooterLabel
	 * will just update this label's text.
	 */
	public void setFooter(JLabel footer) {
		this.footer = footer;
	}
}
