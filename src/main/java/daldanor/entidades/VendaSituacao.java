/*
 * Lists the situations a sale or its fiscal record can be in, each with a display description and
 * a numeric code used for persistence. Lookups go by code or by description. equivalente groups
 * situations that count as the same outcome, and the is* methods group them by broader state.
 * situacoesBaseVenda exposes a fixed set of the two final outcomes.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum VendaSituacao implements EnumPersistente {

	/*
	 * Para qualquer alteração nesta enumeração deve-se aplicar o mesmo, caso necessário,
	 * na lógica de equivalência do método equivalente(VendaSituacao)!
	 */

	ABERTA("ABERTA",				0),
	/**
	 * The description is "FECHADO", so getFromDescricao needs that text, not the constant name.
	 */
	FECHADA("FECHADO", 				1),
	CANCELADA("CANCELADA", 			2),
	AGUARDANDO_ENVIO("AGUARDANDO ENVIO", 3),
	AGUARDANDO_CANCELAMENTO("AGUARDANDO CANCELAMENTO", 4),
	ENVIADA_CONTINGENCIA("ENVIADA CONTINGÊNCIA", 5),
	CANCELADA_CONTIGENCIA("CANCELADA CONTIGÊNCIA", 6),
	INUTILIZADA_CONTIGENCIA("INUTILIZADA CONTIGÊNCIA", 7),
	DENEGADA("DENEGADA", 8),
	DENEGADA_CONTIGENCIA("DENEGADA CONTIGÊNCIA", 9),
	CANCELAMENTO_DENEGADO("CANCELAMENTO DENEGADO", 10),
	INUTILIZACAO_DENEGADA("INUTILIZAÇÃO DENEGADA", 11),
	ENVIADA_CONTINGENCIA_CANC("ENVIADA CONTINGÊNCIA PARA CANCELAMENTO", 12),
	AGUARDANDO_CANC_INUT("AGUARDANDO CANCELAMENTO OU INUTILIZAÇÃO", 13);

	/**
	 * Would leave codigo at 0; every constant listed above uses the two-argument constructor.
	 */
	VendaSituacao(String descricao){
		this.descricao = descricao;
	}

	VendaSituacao(String descricao, int codigo){
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	private int codigo;
	private String descricao;

	@Override
	public int getCodigo() {
		return this.codigo;
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * The relation is not symmetric: AGUARDANDO_ENVIO.equivalente(FECHADA) is true but
	 * FECHADA.equivalente(AGUARDANDO_ENVIO) is false. Likewise DENEGADA.equivalente(CANCELADA) is
	 * true but not the reverse. Callers must put the actual situation on the left and the target
	 * on the right.
	 */
	public boolean equivalente(VendaSituacao situacao) {
		if (this == situacao) {
			return true;
		}
		else if (this == FECHADA && situacao == ENVIADA_CONTINGENCIA) {
			//Enquadra duas situações distintas mas equivalentes em contingência.
			return true;
		}
		else if (this == ENVIADA_CONTINGENCIA && situacao == FECHADA) {
			return true;
		}
		else if (this == AGUARDANDO_ENVIO && situacao == FECHADA) {
			return true;
		}
		else if (this == CANCELADA && situacao == CANCELADA_CONTIGENCIA) {
			return true;
		}
		else if (this == CANCELADA_CONTIGENCIA && situacao == CANCELADA) {
			return true;
		}
		else if (this == AGUARDANDO_CANCELAMENTO && situacao == CANCELADA){
			return true;
		}
		else if (this == DENEGADA && situacao == DENEGADA_CONTIGENCIA){
			return true;
		}
		else if (this == DENEGADA_CONTIGENCIA && situacao == DENEGADA){
			return true;
		}
		else if (this == DENEGADA && situacao == FECHADA){
			return true;
		}
		else if (this == DENEGADA_CONTIGENCIA && situacao == FECHADA){
			return true;
		}
		else if (this == DENEGADA && situacao == CANCELADA){
			return true;
		}
		else if (this == DENEGADA_CONTIGENCIA && situacao == CANCELADA){
			return true;
		}
		else if (this == ABERTA && situacao == AGUARDANDO_CANC_INUT){
			return true;
		}
		else if (this == AGUARDANDO_CANC_INUT && situacao == ABERTA){
			return true;
		}
		return false;
	}

	/**
	 * Unlike equivalente, this treats AGUARDANDO_ENVIO as closed in either direction, and it
	 * excludes the denied situations.
	 */
	public boolean isFechada() {
		return this == FECHADA || this == ENVIADA_CONTINGENCIA || this == AGUARDANDO_ENVIO;
	}

	public boolean isCancelada() {
		return this == CANCELADA || this == CANCELADA_CONTIGENCIA || this == ENVIADA_CONTINGENCIA_CANC || this == AGUARDANDO_CANCELAMENTO;
	}

	public boolean isDenegada() {
		return this == DENEGADA || this == DENEGADA_CONTIGENCIA;
	}

	/**
	 * Counts the pending cancellation and cancel-or-void states as awaiting dispatch too, not just
	 * AGUARDANDO_ENVIO.
	 */
	public boolean isAguardandoEnvio() {
		return this == AGUARDANDO_ENVIO || this == AGUARDANDO_CANCELAMENTO || this == AGUARDANDO_CANC_INUT;
	}

	/**
	 * Case-insensitive scan in declaration order. A null or unknown description returns null.
	 */
	public static VendaSituacao getFromDescricao(String descricao) {
		for (VendaSituacao e : values())
			if (e.getDescricao().equalsIgnoreCase(descricao))
				return e;

		return null;
	}

	/**
	 * Codes 0 to 13 are distinct, so at most one constant matches. Any other code returns null.
	 */
	public static VendaSituacao fromCodigo(int codigo) {
		for (VendaSituacao e : values()) {
			if (e.getCodigo() == codigo) {
				return e;
			}
		}

		return null;
	}

	/**
	 * Built on the first call and reused afterwards, and wrapped as unmodifiable so callers cannot
	 * change the shared set.
	 */
	private static Set<VendaSituacao> situacoesBase;
	public static Set<VendaSituacao> situacoesBaseVenda() {
		if (situacoesBase == null) {
			Set<VendaSituacao> ops = new HashSet<>(
					Arrays.asList(CANCELADA, FECHADA)
			);
			situacoesBase = Collections.unmodifiableSet(ops);
		}

		return situacoesBase;
	}
}
