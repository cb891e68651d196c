/*
 * Supplies the DaoContext that Dao consults on every call.
 */
package daldanor.common.persistance;

@FunctionalInterface
public interface DaoContextDiscover {
	DaoContext getDaoManagerImpl();
}
