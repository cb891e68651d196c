package daldanor.pdv.workflow;

/**
 * Ações que um serviço remoto devolve ao PDV na resposta (AcaoWork).
 */
public enum TipoAcaoWork {
	/** dados: "painel[,tempo[,painel de retorno]]" */
	DEFINE_STATUS,
	LIMPA_STATUS,
	DEFINE_COOKIE,
	LIMPA_COOKIE,
	LIGA_LEITOR,
	DESLIGA_LEITOR,
	/** Lê um dado só do leitor; dados: tempo de espera em segundos. */
	LE_LEITOR,
	/** dados: PacoteContexto em JSON. */
	DEFINE_CONTEXTO,
	LIMPA_CONTEXTO,
	EXIBE_MENSAGEM,
	/** Lê um dado de qualquer dispositivo; dados: tempo de espera em segundos. */
	LE_DADOS,
	/** dados: PacoteSolicitaDados em JSON. */
	SOLICITA_DADOS;
}
