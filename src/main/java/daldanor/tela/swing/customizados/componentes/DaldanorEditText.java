/*
 * A form field panel: a non-editable JTextField in the centre, an optional title label above, and
 * an error label below kept transparent until validation fails. Keys arrive through echoTecla,
 * which builds the raw text, trims it to the TipoDado's maximum length and shows it formatted by
 * BaseIO. It then validates the result. Focus and error states only change the field's matte
 * border colour and background, keeping the border widths fixed. Error takes precedence: while
 * emErro, setFocus and limpaFoco leave the border alone.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseIO;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.TipoAlinhamento;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Componente de edição de texto, para campos de formulário
 */
public class DaldanorEditText extends JPanel {

	private JTextField edit;
	private static final long serialVersionUID = 5050786964547447227L;
	private String nomeBind;
	private JLabel tituloErro;
	private TipoDado tipoDado;
	/**
	 * Raw unformatted input; the text field shows BaseIO's formatted version of it.
	 */
	private String texto = "";
	private boolean emErro;
	private boolean emFocus;
	private Color fundo;
	
	public DaldanorEditText(JsonObject propriedades) {
		setLayout(new BorderLayout(0, 0));
		setOpaque(false);		
		
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);
		
		edit = new JTextField();
		// Not editable, so content changes only through echoTecla and setTexto.
		edit.setEditable(false);
		
		tipoDado = TipoDado.fromName(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TIPO_DADO));
		
		SwingEstiloHelper.aplicaFonte(edit, propriedades);
		// aplicaBorda must install a MatteBorder on the field, because setBorda casts the current
		// border to that type.
		SwingEstiloHelper.aplicaBorda(edit, propriedades);
		
		add(edit, BorderLayout.CENTER);
		
		final boolean temAlinhamentoTexto = propriedades.has(TipoPropriedades.ALINHAMENTO_TEXTO.toString());
		
		if (temAlinhamentoTexto) {
			TipoAlinhamento alinhamento = TipoAlinhamento.fromString(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ALINHAMENTO_TEXTO));
			
			edit.setHorizontalAlignment(alinhamento.getCodigo());
		}
		
		final boolean temTitulo = propriedades.has(TipoPropriedades.TITULO.toString());
		
		if (temTitulo) {
			final JsonObject propriedadesTitulo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.TITULO);
			
			final JLabel titulo = new DaldanorLabel(propriedadesTitulo);
			add(titulo, BorderLayout.NORTH);
			
			SwingEstiloHelper.aplicaFonte(titulo, propriedadesTitulo);
		} else {
			// Without a title, the default field-label properties are merged in; the merged object
			// feeds the error label's font and NOME below.
			propriedades = DaldanorGson.jsonMerge(PropriedadeComponenteDefault.getInstance().getDaldanorLabelCampo(), propriedades);
		}
		
		tituloErro = new JLabel("Valor inválido");
		
		SwingEstiloHelper.aplicaFonte(tituloErro, propriedades);
		
		// A fully transparent foreground hides the error text while the label keeps its layout
		// space, so the field does not shift when the error appears.
		tituloErro.setForeground(new Color(0, 0, 0, 0));
		add(tituloErro, BorderLayout.SOUTH);
		
		nomeBind = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.NOME);
		
		// Grows each side of the border by 2px in the background colour, e.g. a 1px border becomes
		// 3px. Later calls pass zero offsets, so only the colour changes.
		setBorda(2, 2, 2, 2, getBackground());
		
		// Captured after all styling; setFocus darkens this colour and limpaFoco restores it.
		fundo = edit.getBackground();
	}
	
	public boolean validaTipo() {
		
		// A valid value clears both the error and the focus marking; an invalid one turns the
		// border and error label red.
		final boolean valido = BaseIO.getInstance().isDadoValido(tipoDado, texto);

		if (!valido) {
			setEmErro();
		} else {
			limpaErro();
			limpaFoco();
		}
		
		return valido;
	}
	
	public void setFocus() {
		// The background is darkened on every call, but the border turns black only on the first
		// focus, and not while in error.
		edit.setBackground(SwingUtil.darkenColor(fundo, 0.1));
		if (!emFocus && !emErro) {
			emFocus = true;
			edit.repaint();
			setBorda(0, 0, 0, 0, Color.BLACK);
		}
	}
	
	public void limpaFoco() {
		edit.setBackground(fundo);
		if (emFocus && !emErro) {
			emFocus = false;
			setBorda(0, 0, 0, 0, getBackground());
		}
	}
	
	private void setEmErro() {
		if (!emErro) {
			emErro = true;
			tituloErro.setForeground(Color.RED);
			setBorda(0, 0, 0, 0, Color.RED);
		}
	}
	
	public void limpaErro() {
		tituloErro.setForeground(new Color(0, 0, 0, 0));
		setBorda(0, 0, 0, 0, getBackground());
		emErro = false;
	}
	
	/**
	 * New insets are the current ones plus the offsets, so zero offsets rebuild the same widths in
	 * a new colour.
	 */
	private void setBorda(final int topOffset, final int leftOffset, final int bottomOffset, final int rightOffset, final Color color) {
		final javax.swing.border.MatteBorder matteBorder = (javax.swing.border.MatteBorder)edit.getBorder();
		final int topo = matteBorder.getBorderInsets().top + topOffset;
		final int esquerda = matteBorder.getBorderInsets().left + leftOffset;
		final int baixo = matteBorder.getBorderInsets().bottom + bottomOffset;
		final int direita = matteBorder.getBorderInsets().right + rightOffset;
		edit.setBorder(javax.swing.BorderFactory.createMatteBorder(topo, esquerda, baixo, direita, color));
	}
	
	/**
	 * A null key is ignored. LIMPA empties the text. BACKSPACE on empty text does nothing;
	 * otherwise it drops the last character and revalidates, e.g. "12" becomes "1". Empty text
	 * after a backspace just clears the error. Non-digit keys are dropped for numeric types, and
	 * any other key is appended and validated.
	 */
	public void echoTecla(final Tecla tecla) {
		if (tecla != null) {
			limpaErro();
			
			if (tecla == Tecla.LIMPA) {
				texto = "";
				edit.setText("");
				return;
			} else if (tecla == Tecla.BACKSPACE && texto.isEmpty()) {
				return;
			} else if (tecla == Tecla.BACKSPACE && !texto.isEmpty()) {
				texto = texto.substring(0, texto.length() -1);
				insereTexto();
				
				if (texto.isEmpty()) {
					limpaErro();
				} else {
					validaTipo();	
				}
				
				return;
			} else if (!Tecla.isNumero(tecla) && tipoDado.isNumerico()) {
				return;
			}
			
			texto += tecla.toChar();
			insereTexto();
			validaTipo();
		}
	}
	
	public void setTexto(String texto) {
		// A null value becomes an empty string; no validation runs here.
		this.texto = Utils.nvl(texto, "");
		insereTexto();
	}
	
	protected void insereTexto() {
		final Integer maxCaracteres = BaseIO.getInstance().retornaMaxCaracteres(tipoDado);
		
		// Truncation changes the stored text itself, so texto never exceeds the maximum, e.g.
		// maximum 5 turns "123456" into "12345". A null maximum means no limit.
		if (maxCaracteres != null && texto.length() > maxCaracteres) {
			texto = texto.substring(0, maxCaracteres);
		}
		
		edit.setText(BaseIO.getInstance().formataDados(tipoDado, texto));
	}
	
	public String getNomeBind() {
		return nomeBind;
	}
	
	public JTextField getEdit() {
		return edit;
	}
	
	public String getTexto() {
		return texto;
	}
	
	public TipoDado getTipoDado() {
		return tipoDado;
	}
}
