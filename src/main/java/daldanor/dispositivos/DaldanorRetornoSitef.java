/*
 * Maps the integer return of a CliSiTef call to a named outcome carrying the text shown to the
 * operator. getRetornoSitef tests the positive range first, then looks up the exact code among the
 * constants.
 */
package daldanor.dispositivos;

/**
 * End codes of a CliSiTef call. Any positive code other than 10000 (continue) is the authorizer's
 * refusal, NEGADA_AUTORIZADOR.
 */
public enum DaldanorRetornoSitef {
	SUCESSO(0, "Transação efetuada"),
	NEGADA_AUTORIZADOR(1, "Transação negada pelo autorizador"),
	MODULO_NAO_INICIALIZADO(-1, "Módulo TEF não inicializado"),
	CANCELADA_OPERADOR(-2, "Operação cancelada pelo operador"),
	MODALIDADE_INVALIDA(-3, "Modalidade de transação inexistente"),
	SEM_COMUNICACAO(-5, "Sem comunicação com o SiTef"),
	CANCELADA_USUARIO(-6, "Operação cancelada pelo usuário"),
	CANCELADA_AUTOMACAO(-15, "Operação cancelada pela automação"),
	PARAMETRO_INVALIDO(-20, "Parâmetro inválido"),
	NEGADA_SITEF(-40, "Transação negada pelo SiTef"),
	DADOS_INVALIDOS(-41, "Dados inválidos"),
	ERRO_PINPAD_42(-42, "Pinpad não encontrado"),
	ERRO_PINPAD(-43, "Falha na execução de rotina do pinpad"),
	ERRO_INTERNO(-100, "Erro interno do módulo TEF");

	private final int codigo;
	private final String descricao;

	DaldanorRetornoSitef(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/** Null for a code that is neither known nor a refusal. */
	public static DaldanorRetornoSitef getRetornoSitef(int codigo) {
		// Example: 1 and 25 both give NEGADA_AUTORIZADOR. 10000 skips this branch and, since no
		// constant has that code, the method returns null, as it does for an unlisted negative
		// such as -4.
		if (codigo > 0 && codigo != 10000) {
			return NEGADA_AUTORIZADOR;
		}
		// Zero and negative codes are matched exactly here, so SUCESSO comes only from 0.
		for (DaldanorRetornoSitef item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
