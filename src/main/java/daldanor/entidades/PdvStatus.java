/*
 * Enumerates terminal states, each with a numeric code, a description and a persitir flag.
 * fromCodigo and fromStr map a code or constant name back to a state and return null when nothing
 * matches. cadeiaStatus lists, in order, the states that lead to a given target state.
 */
package daldanor.entidades;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.EnumPersistente;

import java.util.ArrayList;
import java.util.List;

public enum PdvStatus implements EnumPersistente {
	/**
	 * 01 to 07 are octal literals that equal decimal 1 to 7, but a code written 08 or 09 would not
	 * compile. No constant has code 8, so fromCodigo(8) returns null. Five constants pass true as
	 * the persitir flag.
	 */
	CAIXA_FECHADO(01, "Caixa Fechado", true), 
	CAIXA_ABERTO(02,"Caixa Aberto", true), 
	CUPOM_ABERTO(03,"Cupom Aberto", false), 
	REGISTRANDO_ITEM(04,"Registrando Item", true), 
	TOTALIZANDO_CUPOM(05,"Totalizando Cupom", false), 
	REGISTRANDO_FINALIZADORA(06,"Registrando Finalizadora", true), 
	TROCANDO_FINALIZADORA(07,"Trocando Finalizadora", false),
	AGUARDANDO_PESO(9,"Aguardando Peso", false),
	EFETUANDO_CARGA(10,"Efetuando carga de tabelas", false),
	SEM_ATIVIDADE(11,"Sem Atividade", false),
	INVENTARIO(12,"Efetuando Inventario", false),
	MODO_TERMINAL_CONSULTA(13,"Modo Terminal de Consulta de Preço", true),
	CONSULTANDO_MERCADORIA(50,"Consultando Mercadoria", false),
	SOLICITANDO_OPERACAO(51,"Solicitando Operação", false),
	SOLICITANDO_OPERADOR(52,"Solicitando Operador", false),
	SOLICITANDO_CONFIRMACAO(53,"Solicitando Confirmação", false),
	SOLICITANDO_AUTORIZADOR(54,"Solicitando Autorizador", false),
	SOLICITANDO_SENHA(55,"Solicitando Senha", false),
	GAVETA_ABERTA(56,"Gaveta Aberta", false),
	FINALIZANDO_APLICACAO(58,"Finalizando Aplicação", false),
	SANGRIA_CAIXA(59,"Sangria de Caixa", false),
	FECHANDO_CAIXA(60,"Fechando Caixa", false),
	ENTRANDO_OPERACOES(61,"Entrando Operações", false);
	
	private int codigo;
	private String descricao;
	private boolean persitir;
	
	private PdvStatus(int codigo, String descricao, boolean persistir) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.persitir = persistir;
	}
	
	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isPersitir() {
		return persitir;
	}

	public static PdvStatus fromCodigo(int codigo) {
		for (PdvStatus e : values()) {
			if (e.getCodigo() == codigo) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Compares against toString, which this enum does not override, so only the exact,
	 * case-sensitive constant name matches: "CAIXA_ABERTO" works, while "Caixa Aberto" or null
	 * returns null.
	 */
	public static PdvStatus fromStr(String str) {
		for (PdvStatus e : values()) {
			if (e.toString().equals(str)) {
				return e;
			}
		}
		return null;
	}
	
	
	/**
	 * Builds a new list on each call, ending with statusFinal; REGISTRANDO_ITEM yields
	 * CAIXA_ABERTO, CUPOM_ABERTO, REGISTRANDO_ITEM. Only five states are supported, and any other
	 * throws ApplicationException. A null argument throws NullPointerException from the switch.
	 */
	public static List<PdvStatus> cadeiaStatus(PdvStatus statusFinal) {
		List<PdvStatus> ret = new ArrayList<PdvStatus>();
		switch (statusFinal) {
		case REGISTRANDO_FINALIZADORA:
			ret.add(CAIXA_ABERTO);
			ret.add(CUPOM_ABERTO);
			ret.add(REGISTRANDO_FINALIZADORA);
			break;

		case REGISTRANDO_ITEM:
			ret.add(CAIXA_ABERTO);
			ret.add(CUPOM_ABERTO);
			ret.add(REGISTRANDO_ITEM);
			break;
		case CAIXA_ABERTO:
			ret.add(CAIXA_ABERTO);
			break;
		case CAIXA_FECHADO:
			ret.add(CAIXA_FECHADO);
			break;
		case MODO_TERMINAL_CONSULTA:
			ret.add(CAIXA_ABERTO);
			ret.add(MODO_TERMINAL_CONSULTA);
			break;
		default:
			throw new ApplicationException("Status passado não suporta cadeia: " + statusFinal.descricao);
		}

		return ret;
	}

}
