package daldanor.pdv;

/**
 * Ponto de entrada mínimo do jar
 */
public class Dummy
{
	/**
	 * Prints "OK" and exits.
	 */
	public static void main( String[] args )
	{
		System.out.println( "OK" );
	}
}
