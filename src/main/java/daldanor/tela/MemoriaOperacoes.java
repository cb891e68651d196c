/*
 * Status component that accumulates text lines and can be cleared.
 */
package daldanor.tela;

public abstract class MemoriaOperacoes extends ComponenteStatus {
	
	protected MemoriaOperacoes(Componente pai, String nome) {
		super(pai, nome);
	}
		
	public abstract void adicionaLinha(String linha);
	
	public abstract void limpa();
}
