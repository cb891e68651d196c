package daldanor;

import daldanor.framework.DaldanorConfig;

/**
 * CRM settings of the integrator that apply to every CRM integration.
 */
public class DaldanorIntegradorCRM {

	/**
	 * Whether the CRM integrations write their exchanges to the daily CRM log (property geraLog of
	 * pdv.cfg).
	 */
	public static boolean isGeraLog() {
		return DaldanorConfig.getInstance().isGeraLog();
	}
}
