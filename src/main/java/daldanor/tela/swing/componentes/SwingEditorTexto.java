/*
 * Free-text input field backed by a DaldanorEditText that shares focus through the Tela's
 * current-input slot. A mouse click, or becoming visible while no input is current, makes it
 * current, and echoTecla forwards keys only while it holds that slot. It has no autofocus option.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.Tecla;
import daldanor.tela.Componente;
import daldanor.tela.EntradaDado;
import daldanor.tela.Tela;
import daldanor.tela.swing.customizados.componentes.DaldanorEditText;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;

import com.google.gson.JsonObject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SwingEditorTexto extends EntradaDado {

	private Tela tela = Tela.get();
	private DaldanorEditText painelPrincipal;
	private SwingEditorTexto _this;
	
	public SwingEditorTexto( Componente pai, String json ) {
		super( pai, json );
	}

	@Override
	protected void setValor( String valor ) {
		// The text is passed on as given, with no parsing or validation here.
		painelPrincipal.setTexto( valor );
	}
	
	@Override
	protected void criaComponente( String json ) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json, JsonObject.class);

		painelPrincipal = new DaldanorEditText( propriedades );
		
		_this = this;
		painelPrincipal.getEdit().addMouseListener( new MouseAdapter() {
			@Override
	        public void mouseClicked( MouseEvent e ) {
				EntradaDado atual = tela.getComponenteEntradaDadoAtual();
				// Clicking the already current input does nothing. Otherwise the previous input
				// loses its focus marker, if it is a DaldanorEditText, before this one is
				// registered as current.
				if( atual==null || !atual.equals( _this ) ) {
					if( atual!=null && atual.getComponenteVisual() instanceof DaldanorEditText ) {
						((DaldanorEditText)atual.getComponenteVisual()).limpaFoco();
					}
					painelPrincipal.setFocus();
					tela.setComponenteEntradaDadoAtual( _this );
				}
	       }
	    });
	}

	@Override
	protected void setVisivel( boolean valor ) {
		super.setVisivel( valor );
		// The cast requires the parent's visual component to be a DaldanorPainel.
		DaldanorPainel componenteVisual = (DaldanorPainel)getPai().getComponenteVisual();
		if( valor && componenteVisual.isVisible() ) {
			// Takes focus only if shown, the parent is visible and no input is current yet.
			if( tela.getComponenteEntradaDadoAtual()==null ) {
				tela.setComponenteEntradaDadoAtual( _this );
				painelPrincipal.setFocus();
			}
		}
	}
	
	@Override
	public DaldanorEditText getComponenteVisual() {
		return painelPrincipal;
	}	
	
	@Override
	public void echoTecla(Tecla tecla) {
		EntradaDado dadoAtual = tela.getComponenteEntradaDadoAtual();
		// Keys are ignored while another input is current.
		if( dadoAtual!=null && dadoAtual.equals( _this )  ) {
			painelPrincipal.echoTecla( tecla );
		}
    }
}
