/*
 * Status component with no behaviour beyond ComponenteStatus.
 */
package daldanor.tela;

public abstract class FormularioDados extends ComponenteStatus {
	
	protected FormularioDados(Componente pai, String nome) {
		super(pai, nome);
	}

}
