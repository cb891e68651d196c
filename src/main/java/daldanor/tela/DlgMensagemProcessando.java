/*
 * Base for processing notices whose text subclasses show and update; it holds a visible flag and a
 * priority-display flag for callers to query.
 */
package daldanor.tela;

public abstract class DlgMensagemProcessando extends DlgBase {
	
	protected boolean visivel;
	protected boolean exibicaoPrioritaria;
	
	public abstract void mostrar(String mensagem);
	public abstract void setMensagem(String mensagem);
	
	public boolean isVisivel() {
		return visivel;
	}

	public void setExibicaoPrioritaria(boolean exibicaoPrioritaria) {
		this.exibicaoPrioritaria = exibicaoPrioritaria;
	}
	
	public boolean isExibicaoPrioritaria() {
		return exibicaoPrioritaria;
	}
}
