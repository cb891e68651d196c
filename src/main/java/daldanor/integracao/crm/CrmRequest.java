/*
 * Empty serializable base type for CRM requests, extended by CrmConsultaCliente.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmRequest implements Serializable {
	private static final long serialVersionUID = -4735555536548356637L;
}
