package daldanor.dispositivos.teclados;

import daldanor.dispositivos.Display;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.Teclados;
import daldanor.tela.Tela;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

/**
 * Teclado do computador: com a tela de venda aberta, cada tecla pressionada vai para o PDV pelo
 * mapeamento do leiaute de teclado, e não para o componente com foco.
 */
public class DaldanorTecladoPadraoImpl extends DaldanorTeclado {

	private final KeyEventDispatcher dispatcher = e -> {
		if (e.getID() != KeyEvent.KEY_PRESSED || !tecladoHabilitado || Tela.get() == null
				|| e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT) {
			return false;
		}
		enviaDados(e.getKeyCode(), e.isShiftDown(), e.getKeyChar());
		return true;
	};

	public DaldanorTecladoPadraoImpl(PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
	}

	@Override public boolean isEntradaPadrao() { return true; }
	@Override public Teclados getModeloTeclado() { return Teclados.PADRAO; }
	@Override public void habilitarTeclas() { tecladoHabilitado = true; }
	@Override public void desabilitarTeclas() { tecladoHabilitado = false; }
	@Override public Display getDisplay() { return null; }

	@Override
	public void close() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
	}

	/** Código de tecla AWT para a Tecla: números e letras têm o mesmo código; o teclado numérico é convertido. */
	@Override
	protected Object getDecodeTecla(int tecla, Object valor) {
		if (valor instanceof Tecla) {
			return valor;
		}
		switch (tecla) {
			case KeyEvent.VK_ENTER: return Tecla.ENTRA;
			case KeyEvent.VK_ESCAPE: return Tecla.ESC;
			case KeyEvent.VK_BACK_SPACE: return Tecla.BACKSPACE;
			case KeyEvent.VK_DELETE: return Tecla.LIMPA;
			case KeyEvent.VK_UP: return Tecla.UPARROW;
			case KeyEvent.VK_DOWN: return Tecla.DOWNARROW;
			case KeyEvent.VK_MULTIPLY: return Tecla.VEZES;
			case KeyEvent.VK_DECIMAL:
			case KeyEvent.VK_PERIOD:
			case KeyEvent.VK_COMMA: return Tecla.PONTO;
			default:
				if (tecla >= KeyEvent.VK_NUMPAD0 && tecla <= KeyEvent.VK_NUMPAD9) {
					return Tecla.fromCodigo(KeyEvent.VK_0 + tecla - KeyEvent.VK_NUMPAD0);
				}
				return Tecla.fromCodigo(tecla);
		}
	}
}
