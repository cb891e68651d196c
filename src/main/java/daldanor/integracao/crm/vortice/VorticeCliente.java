/*
 * Receives the customer part of the lookup answer through Gson, which fills the fields by name;
 * there are only getters, so the PDV reads this object and does not build it.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Customer as the CRM returns it.
 */
public class VorticeCliente {

	private String nome;
	private Date dataNasciFund;
	/**
	 * Has no initial list, so it stays null when the answer has no emails, unlike preferencias,
	 * which starts empty.
	 */
	private List<Email> emails;
	private AtualizacaoCadastral atualizacaoCadastral;
	private List<Preferencia> preferencias = new ArrayList<>();

	public String getNome() {
		return nome;
	}

	public Date getDataNasciFund() {
		return dataNasciFund;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public AtualizacaoCadastral getAtualizacaoCadastral() {
		return atualizacaoCadastral;
	}

	public List<Preferencia> getPreferencias() {
		return preferencias;
	}

	public static class Email {

		private String email;

		public String getEmail() {
			return email;
		}
	}

	/**
	 * Attribute the CRM asks the PDV to confirm or update; validar is "true" when it must be asked.
	 */
	public static class AtualizacaoCadastral {

		/**
		 * Text rather than boolean, so callers must compare it with the string "true".
		 */
		private String validar;
		private String atributo;
		private String mensagem;
		private String tipo;

		public String getValidar() {
			return validar;
		}

		public String getAtributo() {
			return atributo;
		}

		public String getMensagem() {
			return mensagem;
		}

		public String getTipo() {
			return tipo;
		}
	}

	public static class Preferencia {

		private String chave;
		private String valor;

		public String getChave() {
			return chave;
		}

		public String getValor() {
			return valor;
		}
	}
}
