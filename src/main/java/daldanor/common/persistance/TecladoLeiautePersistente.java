/*
 * Contract shaped like enum constants: ordinal and name match Enum's methods, alongside codes, a
 * description and a key code.
 */
package daldanor.common.persistance;

public interface TecladoLeiautePersistente {
	
	public int getCodigo();
	
	public int[] getCodigoArray();
	
	public String getDescricao();
	
	public int getKeyCode();
	
	public int ordinal();	
	
	public String name();

}
