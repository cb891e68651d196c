/*
 * Status component with no behaviour beyond ComponenteStatus.
 */
package daldanor.tela;

public abstract class Gif extends ComponenteStatus {
	
	protected Gif(Componente pai, String nome) {
		super(pai, nome);
	}
	
}
