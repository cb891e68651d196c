/*
 * Status component that is told which Mercadoria to present.
 */
package daldanor.tela;

import daldanor.entidades.Mercadoria;

public abstract class ImagemMercadoria extends ComponenteStatus {

	protected ImagemMercadoria(Componente pai, String nome) {
		super(pai, nome);
	}

	public abstract void setMercadoria(Mercadoria mercadoria);
}
