/*
 * Four database engines, which a DaoManager or DaoManagerExternal reports through getBanco.
 */
package daldanor.common.persistance;

public enum Banco {
	SQLITE,
	POSTGRES,
	MYSQL,
	ORACLE;
}
