package daldanor.tela.swing.componentes;

/**
 * Lists the keyboard layouts. fromString matches names regardless of case and returns null for
 * unknown names.
 */
public enum TipoTeclado {

	NUMERICO, CONVENCIONAL;	
	
	public static TipoTeclado fromString(String nome){
		nome = nome.toUpperCase();
		for(TipoTeclado c: TipoTeclado.values())
			if(c.name().equals(nome))
				return c;
		
		return null;
	}		
}
