/*
 * Holds the customer lookup answer read from JSON: a return code and a user, whose name is the
 * only customer detail kept.
 */
package daldanor.integracao.crm.crescevenda;

/**
 * Customer lookup answer; response.codigoRetorno 200 means a registered customer.
 */
public class CresceVendaClienteConsultaResponse extends CresceVendaResponse {

	/**
	 * Null when the JSON has no response object, as in the empty response executa builds from an
	 * unreadable answer.
	 */
	private ConsultaRet response;

	public ConsultaRet getResponse() {
		return response;
	}

	public static class ConsultaRet {

		private int codigoRetorno;
		private User user;

		public int getCodigoRetorno() {
			return codigoRetorno;
		}

		public User getUser() {
			return user;
		}
	}

	public static class User {

		private String name;

		public String getName() {
			return name;
		}
	}
}
