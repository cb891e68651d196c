/*
 * Callback for components that react to a key echoed to them.
 */
package daldanor.tela;

import daldanor.entidades.Tecla;

public interface EscutaTecla {

	public void echoTecla(Tecla tecla);
}
