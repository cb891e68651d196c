/*
 * Status component that holds a monitor index, a monitor type and an informational dialog name.
 */
package daldanor.tela;

public abstract class Frame extends ComponenteStatus {
	
	protected int monitor;
	protected TipoMonitor tipoMonitor;
	protected String dialogoInformacoes;
	
	protected Frame(Componente pai, String nome) {
		super(pai, nome);
	}

	public String getDialogoInformacoes() {
		return dialogoInformacoes;
	}
}
