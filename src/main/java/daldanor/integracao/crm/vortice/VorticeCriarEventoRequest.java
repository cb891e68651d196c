/*
 * Request body of the evento call, sent by VorticeService.enviaValeGas: one origin system and a
 * list of events filled through setters.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.List;

/**
 * Events (such as a Vale Gás sale) registered for customers.
 */
public class VorticeCriarEventoRequest {

	private String sistemaOrigem;
	/**
	 * Starts empty; callers add events through getEventos.
	 */
	private List<Evento> eventos = new ArrayList<>();

	public void setSistemaOrigem(String sistemaOrigem) {
		this.sistemaOrigem = sistemaOrigem;
	}

	public List<Evento> getEventos() {
		return eventos;
	}

	/**
	 * Inner, not static, class, so creating one needs an enclosing request, for example
	 * request.new Evento().
	 */
	public class Evento {

		private String cpf;
		private String identificadorUnicoTransacao;
		private int quantidadeValeTransacionado;
		/**
		 * Sent as text, so the caller chooses the format.
		 */
		private String dataTransacao;
		private String codigoLoja;
		private String descricao;
		private String nomeEvento;

		public String getCpf() {
			return cpf;
		}

		public void setCpf(String cpf) {
			this.cpf = cpf;
		}

		public void setIdentificadorUnicoTransacao(String identificadorUnicoTransacao) {
			this.identificadorUnicoTransacao = identificadorUnicoTransacao;
		}

		public void setQuantidadeValeTransacionado(int quantidadeValeTransacionado) {
			this.quantidadeValeTransacionado = quantidadeValeTransacionado;
		}

		public void setDataTransacao(String dataTransacao) {
			this.dataTransacao = dataTransacao;
		}

		public void setCodigoLoja(String codigoLoja) {
			this.codigoLoja = codigoLoja;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setNomeEvento(String nomeEvento) {
			this.nomeEvento = nomeEvento;
		}
	}
}
