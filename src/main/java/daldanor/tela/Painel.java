/*
 * Status component carrying two flags, retornaComEsc and formulario.
 */
package daldanor.tela;

public abstract class Painel extends ComponenteStatus {

	protected boolean retornaComEsc;
	protected boolean formulario;
	
	protected Painel(Componente pai, String nome) {
		super(pai, nome);
	}
}
