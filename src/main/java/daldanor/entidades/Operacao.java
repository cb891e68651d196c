/*
 * Catalog of PDV operations, each carrying a persisted code, a display text and a flag for whether
 * an authorizer must approve it. operacaoValida decides whether an operation may run in a given
 * PDV status using two fixed sets, and two lookups rebuild a constant from its stored code or from
 * its name.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import java.util.EnumSet;
import java.util.Set;

/**
 * Operations of the PDV. Codes are persisted (key mappings, group permissions, releases, group
 * types). Code 0 maps a key to plain typing. Operations that need an authorizer are checked against
 * the permissions of the authorizer's groups.
 */
public enum Operacao implements EnumPersistente {
	/**
	 * Codes 0 to 14 are input-level actions such as keys, scale readings and TEF interaction, and
	 * none of them needs an authorizer.
	 */
	NENHUMA(0, "Digitação", false),
	ENTRA(1, "Entra", false),
	ESC(2, "Esc", false),
	TECLA(3, "Tecla", false),
	LIMPA(4, "Limpa", false),
	VEZES(5, "Vezes", false),
	UPARROW(6, "Seta acima", false),
	DOWNARROW(7, "Seta abaixo", false),
	BACKSPACE(8, "Backspace", false),
	FUNCAO(9, "Função", false),
	DADO_GENERICO(10, "Dado genérico", false),
	EXECUTA_ACAO(11, "Executa ação", false),
	SOLICITA_INTERACAO_TEF(12, "Interação TEF", false),
	BALANCA(13, "Balança", false),
	TARA_BALANCA(14, "Tara da balança", false),

	/**
	 * Codes 20 to 45 are operations on the sale. The third argument marks which ones need an
	 * authorizer.
	 */
	REGISTRA_ITEM(20, "Registra item", false),
	REGISTRA_FINALIZADORA(21, "Registra finalizadora", false),
	CANCELA_ITEM(22, "Cancela item", true),
	CANCELA_VENDA(23, "Cancela venda", true),
	CANCELA_FINALIZADORA(24, "Cancela finalizadora", true),
	DESCONTO_ITEM(25, "Desconto no item", true),
	DESCONTO_TOTAL(26, "Desconto no total", true),
	DESCONTO_FINALIZADORA(27, "Desconto na finalizadora", true),
	ACRESCIMO_ITEM(28, "Acréscimo no item", false),
	ACRESCIMO_TOTAL(29, "Acréscimo no total", true),
	ACRESCIMO_FINALIZADORA(30, "Acréscimo na finalizadora", true),
	ACERTA_VALOR_ITEM(31, "Acerta valor do item", true),
	ALTERA_QUANTIDADE_ITEM(32, "Altera quantidade do item", true),
	INDENTIFICA_CLIENTE(33, "Identifica cliente", false),
	INDENTIFICA_CLIENTE_CRM(34, "Identifica cliente CRM", false),
	CONSULTA_MERCADORIA_DESCRICAO(35, "Consulta mercadoria por descrição", false),
	RECUPERA_CUPOM(36, "Recupera cupom", true),
	REIMPRIME_CUPOM(37, "Reimprime cupom", true),
	REIMPRIME_ELEMENTOS(38, "Reimprime elementos", true),
	REIMPRIME_TEF(39, "Reimprime comprovante TEF", true),
	TROCA_TABELA_PRECO(40, "Troca tabela de preço", true),
	TROCA_VENDEDOR_ITEM(41, "Troca vendedor do item", true),
	TROCA_VENDEDOR_VENDA(42, "Troca vendedor da venda", true),
	VENDA_MERCADORIAS(43, "Venda de mercadorias", false),
	BLOQUEIA_TELA(44, "Bloqueia tela", false),
	CARREGA_PEDIDO_COMANDA(45, "Carrega pedido / comanda", false),

	/**
	 * Codes 50 to 66 are releases, and every one of them needs an authorizer.
	 */
	LIBERA_CLIENTE(50, "Libera cliente", true),
	LIBERA_DESCONTO_MAIOR_QUE_LIMITE(51, "Libera desconto maior que o limite", true),
	LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE(52, "Libera desconto no total maior que o limite", true),
	LIBERA_ITEM_SEM_VASILHAME(53, "Libera item sem vasilhame", true),
	LIBERA_MERCADORIA_DESTINADA_MAIOR(54, "Libera mercadoria destinada a maiores", true),
	LIBERA_MULTIPLICACAO_MERCADORIA(55, "Libera multiplicação de mercadoria", true),
	LIBERA_PESO_SELF(56, "Libera peso self", true),
	LIBERA_PESO_SELF_CUPOM(57, "Libera peso self do cupom", true),
	LIBERA_PROD_PES_FORA(58, "Libera produto pesado fora", true),
	LIBERA_VALOR_MAXIMO_CUPOM(59, "Libera valor máximo do cupom", true),
	LIBERA_VALOR_MAXIMO_ITEM(60, "Libera valor máximo do item", true),
	LIBERA_VALOR_ZERO(61, "Libera valor zero", true),
	LIBERA_VENDA_TEF(62, "Libera venda com TEF", true),
	LIBERA_ESTEIRA(63, "Libera esteira", true),
	LIBERA_ESTEIRA_CUPOM(64, "Libera esteira do cupom", true),
	LIBERA_BLOQUEIO_TELA(65, "Libera bloqueio de tela", true),
	LIBERACAO_ESTACIONAMENTO(66, "Liberação de estacionamento", true),

	/**
	 * Codes 70 and 71 need an authorizer too. Neither belongs to the ITENS or VENDA sets, so
	 * operacaoValida never blocks them.
	 */
	CANCELAMENTO_COMANDA(70, "Cancelamento de comanda", true),
	CANCELAMENTO_ITEM(71, "Cancelamento de item", true);

	/** Operations on the items of the open sale. */
	private static final Set<Operacao> ITENS = EnumSet.of(REGISTRA_ITEM, CANCELA_ITEM, DESCONTO_ITEM, ACRESCIMO_ITEM,
			ACERTA_VALOR_ITEM, ALTERA_QUANTIDADE_ITEM, TROCA_VENDEDOR_ITEM);
	/** Operations that need an open cash register. */
	private static final Set<Operacao> VENDA = EnumSet.of(REGISTRA_FINALIZADORA, CANCELA_VENDA, CANCELA_FINALIZADORA,
			DESCONTO_TOTAL, DESCONTO_FINALIZADORA, ACRESCIMO_TOTAL, ACRESCIMO_FINALIZADORA, RECUPERA_CUPOM, TROCA_VENDEDOR_VENDA);

	/**
	 * The code is what gets stored, so renumbering a constant changes how existing key mappings,
	 * permissions and releases resolve.
	 */
	private int codigo;
	private String descricao;
	/**
	 * Read through isNecessitaAutorizador.
	 */
	private boolean necessitaAutorizador;

	private Operacao(int codigo, String descricao, boolean necessitaAutorizador) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.necessitaAutorizador = necessitaAutorizador;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public boolean isNecessitaAutorizador() {
		return necessitaAutorizador;
	}

	/**
	 * Item operations are refused while finalizadoras are being registered, and sale operations
	 * while the cash register is closed. Everything else is valid in any status.
	 */
	public static boolean operacaoValida(Operacao operacao, PdvStatus status) {
		// A null operation, such as a failed fromCodigo lookup, is never valid.
		if (operacao == null) {
			return false;
		}
		// For example, CANCELA_ITEM while in REGISTRANDO_FINALIZADORA returns false, while
		// CANCELA_VENDA in that status passes on to the next check.
		if (status == PdvStatus.REGISTRANDO_FINALIZADORA && ITENS.contains(operacao)) {
			return false;
		}
		// Only CAIXA_FECHADO restricts anything here. DESCONTO_TOTAL returns false because it is
		// in VENDA, BLOQUEIA_TELA returns true, and in any other status the operation is true.
		return status != PdvStatus.CAIXA_FECHADO || (!ITENS.contains(operacao) && !VENDA.contains(operacao));
	}

	public static Operacao fromCodigo(int codigo) {
		// Codes have gaps, so values such as 15 or 49 return null.
		for (Operacao e : values()) {
			if (e.codigo == codigo) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Matches the constant name ignoring case and surrounding blanks; null when nothing matches.
	 */
	public static Operacao fromString(String texto) {
		// A null text skips every comparison and ends in null. A text such as " cancela_venda "
		// gives CANCELA_VENDA, which shows this matches the constant name and not the descricao.
		for (Operacao e : values()) {
			if (texto != null && e.name().equalsIgnoreCase(texto.trim())) {
				return e;
			}
		}
		return null;
	}
}
