/*
 * Contract for objects that expose one no-argument initialize() call.
 */
package daldanor.pdv;

public interface Initializable {

	public void initialize();
}
