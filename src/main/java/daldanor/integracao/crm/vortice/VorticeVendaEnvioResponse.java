/*
 * Read-only reply model: the nested types expose only getters, with no setters or constructors, so
 * their values come from whatever fills the fields reflectively when the reply is read.
 */
package daldanor.integracao.crm.vortice;

import java.util.List;

/**
 * Answer to a sale sent: messages for the screen and the receipt, raffle coupons and the protocol.
 */
public class VorticeVendaEnvioResponse extends VorticeResponse {

	private Retorno retorno;

	public Retorno getRetorno() {
		return retorno;
	}

	public static class Retorno {

		private String mensagemCliente;
		private String mensagemCupom;
		/**
		 * Has no initializer, so it stays null when the reply brings no coupon list.
		 */
		private List<Sorteio> cuponsSorteio;
		private Protocolo protocolo;

		public String getMensagemCliente() {
			return mensagemCliente;
		}

		public String getMensagemCupom() {
			return mensagemCupom;
		}

		public List<Sorteio> getCuponsSorteio() {
			return cuponsSorteio;
		}

		public Protocolo getProtocolo() {
			return protocolo;
		}

		public static class Sorteio {

			private String template;

			public String getTemplate() {
				return template;
			}
		}

		public static class Protocolo {

			private String protocolo;

			public String getProtocolo() {
				return protocolo;
			}
		}
	}
}
