/*
 * Grid of sale items: set from a whole Venda, extended one VendaItem at a time, and told which
 * item was last cancelled.
 */
package daldanor.tela;

import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;

public abstract class GridMercadoria extends Grid implements EscutaTecla {

	protected GridMercadoria(Componente pai, String nome) {
		super(pai, nome);
	}
	
	public abstract void setVenda(Venda venda);
	
	public abstract void adicionaItem(VendaItem item);
	
	public abstract void atualizaUltimoItemCancelado(long itemCancelado);
}
