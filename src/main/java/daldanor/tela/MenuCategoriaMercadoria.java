/*
 * Status component for a category menu whose level can be reset.
 */
package daldanor.tela;

public abstract class MenuCategoriaMercadoria extends ComponenteStatus {

	protected MenuCategoriaMercadoria(Componente pai, String nome) {
		super(pai, nome);
	}

	public abstract void resetaNivelMenuMercadoria();

}
