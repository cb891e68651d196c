/*
 * Enum contract pairing each constant with an integer code and a description.
 */
package daldanor.common.persistance;

public interface EnumPersistente {
	int getCodigo();
	String getDescricao();
}
