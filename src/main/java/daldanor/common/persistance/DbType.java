/*
 * Three database categories; this code gives them no behaviour of its own.
 */
package daldanor.common.persistance;

public enum DbType {
	CADASTRO,
	MOVIMENTO,
	APENAS_SERVIDOR;
}
