/*
 * Grid of FinalizadoraValor rows, filled from a whole list or one item at a time and emptied with
 * limpaGrid.
 */
package daldanor.tela;

import daldanor.entidades.FinalizadoraValor;

import java.util.List;

public abstract class GridFinalizadora extends Grid {

	protected GridFinalizadora(Componente pai, String nome) {
		super(pai, nome);
	}

	public abstract void setListaFinalizadoraValor(List<FinalizadoraValor> lista);
	
	public abstract void adicionaItem(FinalizadoraValor finalizadora);
	
	@Override
	public abstract void limpaGrid();
}
