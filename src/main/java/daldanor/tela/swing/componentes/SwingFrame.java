/*
 * Builds the hidden window for one screen on the monitor named in its JSON properties. Its size
 * comes from the device bounds in full-screen mode, and from SwingEstiloHelper otherwise. The
 * monitor number, its TipoMonitor (OPERADOR by default) and the DIALOGO_INFORMACOES text go into
 * inherited fields.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.Componente;
import daldanor.tela.Frame;
import daldanor.tela.TipoMonitor;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

/**
 * Top-level window for one monitor. Its content pane is an DaldanorPainel with a null layout.
 */
public class SwingFrame extends Frame {

	private JFrame frame;
	private JLayeredPane painel;

	public SwingFrame(Componente pai, String json ) {
		super( pai, json );
	}

	@Override
	protected void criaComponente( String json ) {	
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs[] = ge.getScreenDevices();

		JsonObject propriedades = DaldanorGson.getGson().fromJson( json, JsonObject.class );
		
		int monitor = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.MONITOR );
		// Monitor numbers are 1-based, and anything outside 1 to the screen count falls back to
		// the first monitor; for example, 3 on a two-screen system uses gs[0].
		if( monitor>gs.length || monitor<1 ) {
			monitor = 1;
		}
		
		GraphicsDevice graphicsDevice = gs[monitor-1];

		// Creating the frame with the device's configuration places it on that monitor.
		frame = new JFrame( graphicsDevice.getDefaultConfiguration()); 
		
		painel = new DaldanorPainel( propriedades );
		painel.setLayout( null );
		
		this.monitor = monitor;
		tipoMonitor = PdvJsonUtil.getJsonTipoMonitor( propriedades, TipoMonitor.OPERADOR );
		
		SwingEstiloHelper.aplicaFundo( painel, propriedades );
		
		frame.setContentPane( painel );
		// Closing this window ends the whole application.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		boolean telaCheia = PdvJsonUtil.getJsonBooleanString( propriedades, TipoPropriedades.TELA_CHEIA );
		if( telaCheia ) {
			frame.setBounds( graphicsDevice.getDefaultConfiguration().getBounds() );
		} else {
			SwingEstiloHelper.aplicaDimensoes( frame, graphicsDevice.getDefaultConfiguration(), propriedades );
		}
		
		frame.setVisible(false);
		
		//Tela sem comandos maximinizar, minimizar e fechar
		boolean modoJanela = PdvJsonUtil.getJsonBooleanString( propriedades, TipoPropriedades.MODO_JANELA );
		// Without MODO_JANELA the frame has no title bar or window buttons. JFrame.setUndecorated
		// throws if the frame is already displayable, so this must run before the frame is first
		// shown.
		frame.setUndecorated( !modoJanela );
		
		dialogoInformacoes = PdvJsonUtil.getJsonString( propriedades, TipoPropriedades.DIALOGO_INFORMACOES );
	}

	@Override
	public JFrame getComponenteVisual() {
		return frame;
	}
	
	public JLayeredPane getPainel() {
		return painel;
	}
}
