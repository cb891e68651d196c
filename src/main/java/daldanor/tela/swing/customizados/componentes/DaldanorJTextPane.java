/*
 * A read-only, non-focusable, transparent text pane that reapplies one paragraph alignment to the
 * whole document after every setText and every change of alignment.
 */
package daldanor.tela.swing.customizados.componentes;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Texto somente leitura com alinhamento de parágrafo: 0 à esquerda, qualquer outro centralizado.
 */
public class DaldanorJTextPane extends JTextPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Centred until aplicaAlinhamento is called.
	 */
	private int alinhamento = StyleConstants.ALIGN_CENTER;

	public DaldanorJTextPane() {
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
	}

	public void aplicaAlinhamento(int alinhamento) {
		// Only 0 gives left alignment; any other value, including StyleConstants.ALIGN_RIGHT,
		// centres.
		this.alinhamento = alinhamento == 0 ? StyleConstants.ALIGN_LEFT : StyleConstants.ALIGN_CENTER;
		alinha();
	}

	@Override
	public void setText(String texto) {
		super.setText(texto);
		// Setting text replaces the document content, so the alignment is applied again to the new
		// paragraphs.
		alinha();
	}

	private void alinha() {
		StyledDocument doc = getStyledDocument();
		SimpleAttributeSet atributos = new SimpleAttributeSet();
		StyleConstants.setAlignment(atributos, alinhamento);
		// Covers the whole document, and replace=false merges the alignment into the existing
		// paragraph attributes instead of dropping them.
		doc.setParagraphAttributes(0, doc.getLength(), atributos, false);
	}
}
