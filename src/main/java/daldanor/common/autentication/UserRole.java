/*
 * The three roles an IUsuario reports through getUserRole.
 */
package daldanor.common.autentication;

public enum UserRole {

	USER,
	ADMIN,
	DEVICE;
}
