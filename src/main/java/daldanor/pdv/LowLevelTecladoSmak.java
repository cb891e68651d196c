/*
 * Lazily created singleton whose concrete class is loaded by name through reflection on the first
 * get() call, with load failures rethrown as ApplicationException. Subclasses supply the library
 * loading and display operations declared here.
 */
package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;

public abstract class LowLevelTecladoSmak {

	
	private static LowLevelTecladoSmak instance;
	
	public static LowLevelTecladoSmak get() {
		
		if(instance == null)
			
			try {
			    /* Instancia por reflexão a implementação "daldanor.pdv.LowLevelTecladoSmakImpl" */
				instance = (LowLevelTecladoSmak) Class.forName("daldanor.pdv.LowLevelTecladoSmakImpl").newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				throw new ApplicationException(e);
			}
		
		return instance;
		
	}
	

	public abstract void carregaLib();

	public abstract void posicionaCusor(int linha, int coluna);
	
	public abstract void limpaDisplay();
	
	public abstract void escreveDisplay(String buffer);
}
