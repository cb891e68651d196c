/*
 * Read-only user view: generic id, enterprise id, login, password, token and role.
 */
package daldanor.common.autentication;

public interface IUsuario<K> {
	K getId();
	String getEnterpriseId();
	String getLogin();
	String getPassword();
	String getToken();
	UserRole getUserRole();
}
