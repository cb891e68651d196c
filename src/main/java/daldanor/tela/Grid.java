/*
 * Base for table components that listen for keys and expose their framework table.
 */
package daldanor.tela;

import daldanor.entidades.PdvStatus;

import java.util.ArrayList;
import java.util.List;

public abstract class Grid extends ComponenteStatus implements EscutaTecla {

	protected Grid(Componente pai, String nome) {
		super(pai, nome);
	}

	public abstract void limpaGrid();
	
	public abstract <T> T getTable();

	/**
	 * By default this returns a fresh empty list on each call; subclasses may override it.
	 */
	protected List<PdvStatus> getStatusRegistroNavegacao() {
		return new ArrayList<>();
	}
}
