package daldanor.tela;

/**
 * Tipo da mensagem exibida em DlgMensagem; define as cores do título e do botão.
 */
public enum TipoMensagem {
	INFORMACAO,
	ALERTA,
	ERRO;
}
