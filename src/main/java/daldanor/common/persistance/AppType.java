/*
 * Two application kinds, stored by Dao.init and read back through Dao.getAppType.
 */
package daldanor.common.persistance;

public enum AppType {
	SERVER,
	PDV; 
}
