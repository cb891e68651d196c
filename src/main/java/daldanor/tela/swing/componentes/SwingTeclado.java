/*
 * Builds the on-screen keyboard component from a JSON description. criaComponente parses the
 * properties, creates the DaldanorTeclado, and switches it to the numeric layout when the keyboard
 * type is NUMERICO, otherwise to the text layout.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.Componente;
import daldanor.tela.ComponenteStatus;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorTeclado;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class SwingTeclado extends ComponenteStatus{
	
	private DaldanorTeclado teclado;
	
	public SwingTeclado(Componente pai, String json) {		
		super(pai,json);		
	}	
	
	@Override
	protected void criaComponente(String json) {
		JsonObject prop = DaldanorGson.getGson().fromJson(json, JsonObject.class);
		teclado = new DaldanorTeclado(prop);
		// The match is not case sensitive, and any type other than NUMERICO, including an unknown
		// name, falls to the text keyboard.
		TipoTeclado tipo = TipoTeclado.fromString(PdvJsonUtil.getJsonString(prop, TipoPropriedades.TIPO_TECLADO));
		if(tipo == TipoTeclado.NUMERICO){
			teclado.utilizaTecladoNumerico();
		} else {
			teclado.utilizaTecladoTexto(true);
		}
	}
	
	@Override
	public DaldanorTeclado getComponenteVisual(){
		return teclado;
	}
}
