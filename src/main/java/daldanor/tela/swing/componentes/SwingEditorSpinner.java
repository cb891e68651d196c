/*
 * Integer input field built on a DaldanorEditTextSpinner that takes part in the Tela's single
 * current-input slot. A mouse click, becoming visible while no input is current, or being shown
 * when the FOCUS property is set makes it the current EntradaDado. echoTecla forwards keys only
 * while it holds that slot.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.Tecla;
import daldanor.tela.Componente;
import daldanor.tela.EntradaDado;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorEditText;
import daldanor.tela.swing.customizados.componentes.DaldanorEditTextSpinner;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SwingEditorSpinner extends EntradaDado {

	private Tela tela = Tela.get();
	private DaldanorEditTextSpinner painelDaldanorEditTextSpinner;
	/**
	 * Holds this instance for the anonymous listeners, where this names the listener; it is set in
	 * criaComponente.
	 */
	private SwingEditorSpinner _this;
	/**
	 * Last value given to setValor, after integer parsing.
	 */
	private int valorAtual;
	
	public SwingEditorSpinner( Componente pai, String json ) {
		super( pai, json );
	}

	@Override
	protected void setValor( String valor ) {
		// Integer.parseInt throws NumberFormatException for text such as "1.5" or "abc". The text
		// shown is the reparsed number, so "007" displays as "7".
		valorAtual = Integer.parseInt( valor );
		painelDaldanorEditTextSpinner.setTexto( String.valueOf( valorAtual ) );
	}
	
	@Override
	protected void criaComponente( String json ) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json, JsonObject.class);

		painelDaldanorEditTextSpinner = new DaldanorEditTextSpinner( propriedades );
		
		// The autofocus listeners are added only when the FOCUS property is true.
		boolean darFocus = PdvJsonUtil.getJsonBooleanString( propriedades, TipoPropriedades.FOCUS );
		if( darFocus) {
			setFocusPrincipal( painelDaldanorEditTextSpinner );
		}
		
		_this = this;
		painelDaldanorEditTextSpinner.getEdit().addMouseListener( new MouseAdapter() {
			@Override
	        public void mouseClicked( MouseEvent e ) {
				EntradaDado atual = tela.getComponenteEntradaDadoAtual();
				// Clicking the input that is already current does nothing. Otherwise the previous
				// input's focus is cleared, when it is a DaldanorEditText, before this one takes
				// over.
				if( atual==null || !atual.equals( _this ) ) {
					if( atual!=null && atual.getComponenteVisual() instanceof DaldanorEditText ) {
						((DaldanorEditText)atual.getComponenteVisual()).limpaFoco();
					}
					painelDaldanorEditTextSpinner.setFocus();
					tela.setComponenteEntradaDadoAtual( _this );
				}
	       }
	    });
	}

	private void setFocusPrincipal( DaldanorEditTextSpinner painelEdit ) {
		painelEdit.addHierarchyListener( new HierarchyListener() {
			@Override
			public void hierarchyChanged( HierarchyEvent e ) {
				// Reacts only to changes in showing state, not to other hierarchy events.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					if ( painelEdit.isShowing() ) {
						painelEdit.setFocus();
						painelEdit.getEdit().requestFocusInWindow();
						tela.setComponenteEntradaDadoAtual( _this );
					} else {
						// When hidden, the error and focus markers are cleared, so they are gone
						// when the field is shown again.
						painelEdit.limpaErro();
						painelEdit.limpaFoco();
					}
				}
			}
		} );
		
		painelEdit.getEdit().addFocusListener( new FocusAdapter() {
			@Override
			public void focusGained( FocusEvent e ) {
				super.focusGained( e );
				// Selecting all on focus makes the next typed digits replace the existing value.
				painelEdit.getEdit().selectAll();
			}
		} );
	}	
	
	@Override
	protected void setVisivel( boolean valor ) {
		super.setVisivel( valor );
		// The parent's visual component must be a DaldanorPainel, or the cast throws
		// ClassCastException.
		DaldanorPainel componenteVisual = (DaldanorPainel)getPai().getComponenteVisual();
		if( valor && componenteVisual.isVisible() ) {
			// Claims the current input only when shown, the parent panel is visible and no other
			// input holds it.
			if( tela.getComponenteEntradaDadoAtual()==null ) {
				tela.setComponenteEntradaDadoAtual( _this );
				painelDaldanorEditTextSpinner.setFocus();
			}
		}
	}
	
	@Override
	public DaldanorEditText getComponenteVisual() {
		return painelDaldanorEditTextSpinner;
	}	
	
	@Override
	public void echoTecla(Tecla tecla) {
		EntradaDado dadoAtual = tela.getComponenteEntradaDadoAtual();
		// Keys are dropped unless this field is the current input.
		if( dadoAtual!=null && dadoAtual.equals( _this )  ) {
			painelDaldanorEditTextSpinner.echoTecla( tecla );
		}
    }
}
