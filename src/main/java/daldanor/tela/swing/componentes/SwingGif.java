/*
 * Resolves the IMAGEM property name to a MidiaSistema, decodes its base64 content and shows it in
 * a JLabel through ImageIcon, which also animates GIFs.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.MidiaSistema;
import daldanor.tela.Componente;
import daldanor.tela.Gif;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SwingGif extends Gif {

	private JLabel label;
	
	public SwingGif(Componente pai, String json ) {
		super( pai, json );
	}

	@Override
	protected void criaComponente( String json ) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json, JsonObject.class);

		//Gif
		String nomeImagem = PdvJsonUtil.getJsonString( propriedades, TipoPropriedades.IMAGEM, null );
		// With no IMAGEM property, the name passed to the lookup is null.
		MidiaSistema midiaSistema = SwingEstiloHelper.buscaMidiaSistema( nomeImagem );
		// A missing media entry and a null decode result both give an empty JLabel with no
		// dimensions applied, so label is set on every path.
		if( midiaSistema!=null ) {
			byte imagem[] = StringUtil.base64toByte( midiaSistema.getMidia() );
			if( imagem!=null ) {
				ImageIcon imageIcon = new ImageIcon( imagem );
				label = new JLabel( imageIcon );
				SwingEstiloHelper.aplicaDimensoes( label, propriedades );
			} else {
				label = new JLabel();
			}
		} else {
			label = new JLabel();
		}
	}
	
	@Override
	public JLabel getComponenteVisual() {
		return label;
	}
}
