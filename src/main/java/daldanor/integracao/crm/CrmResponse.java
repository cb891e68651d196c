/*
 * Empty serializable type with no fields or methods.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmResponse implements Serializable {
	private static final long serialVersionUID = 1L;
}
