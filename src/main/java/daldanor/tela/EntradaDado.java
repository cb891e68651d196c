/*
 * Status component that takes a string value and listens for echoed keys.
 */
package daldanor.tela;

public abstract class EntradaDado extends ComponenteStatus implements EscutaTecla {

	public EntradaDado(Componente pai, String nome) {
		super(pai, nome);
	}
	
	protected abstract void setValor(String valor);
}
