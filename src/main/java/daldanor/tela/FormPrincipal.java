package daldanor.tela;

import daldanor.common.log.DaldanorLogger;

/**
 * Formulário principal da aplicação: recebe as mensagens de status dos serviços.
 */
public class FormPrincipal {

	private static FormPrincipal instace;

	public static FormPrincipal getInstace() {
		if (instace == null) {
			instace = new FormPrincipal();
		}
		return instace;
	}

	/**
	 * Registra a mensagem no log e, com a tela de venda aberta, na memória de operações.
	 */
	public void geraStatus(String mensagem, boolean erro) {
		if (erro) {
			DaldanorLogger.error(mensagem);
		} else {
			DaldanorLogger.info(mensagem);
		}
		if (Tela.get() != null) {
			Tela.get().adicionaLinhaMemoria(mensagem);
		}
	}
}
