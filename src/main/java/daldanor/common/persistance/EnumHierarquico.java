/*
 * Persisted enum whose constants expose a parent and an array of children.
 */
package daldanor.common.persistance;

public interface EnumHierarquico extends EnumPersistente {
	<T> T getPai();
	<T> T[] getFilhos();
}
