package daldanor.integracao.crm.crescevenda;

import java.util.List;

/**
 * Answer to a sale or cancellation sent: the errors the CRM found.
 */
public class CresceVendaVendaResponse extends CresceVendaResponse {

	private Resposta resposta;

	public Resposta getResposta() {
		return resposta;
	}

	public static class Resposta {

		private List<Erro> erros;

		public List<Erro> getErros() {
			return erros;
		}

		public static class Erro {

			private int codigoErro;
			private String mensagem;

			public int getCodigoErro() {
				return codigoErro;
			}

			public String getMensagem() {
				return mensagem;
			}
		}
	}
}
