/*
 * Enumerates the kinds of input data a field can hold, each with a persisted numeric code, a
 * display label and a numeric flag. The static lookups scan values() and return null when nothing
 * matches. aceitaSomenteDigitos and isCpfOuCnpj classify by constant and do not read the stored
 * flag.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoDado implements EnumPersistente {
	TEXTO(1, "Texto", false),
	NUMERO(2, "Número", true),
	INTEIRO(3, "Inteiro", true),
	MOEDA(5, "Moeda", true),
	SENHA(6, "Senha", true),
	DATA(7, "Data (DDMMAAAA)", true),
	DIA_MES(8, "Dia/Mês (DDMM)", true),
	MES_ANO(9, "Mês/Anos (MMAAAA)", true),
	CPF(10, "CPF", true),
	CNPJ(11, "CNPJ", true),
	CPF_CNPJ(12, "CPF/CNPJ", true),
	MODULO10(13, "Módulo 10", true),
	MODULO11(14, "Módulo 11", true),
	CODIGO_BARRAS(15, "Código de Barras", true),
	BANCO(16, "Banco", true),
	AGENCIA(17, "Agência", false),
	CONTA(18, "Conta", false),
	NUMERO_CHEQUE(19, "Cheque", true),
	CMC7(20, "CMC7", true),
	RG(21, "RG", false),
	EMAIL(22, "E-mail", false),
	TELEFONE(23, "Telefone", true),
	NUMERO_CARTAO(24, "Nº Cartão", true),
	QUALQUER(99, "Qualquer", false);

	private int codigo;
	private String descricao;
	private boolean numerico;

	private TipoDado(int codigo, String descricao, boolean numerico) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.numerico = numerico;
	}

	/**
	 * Linear scan over the constants. Codes run 1 to 24 without 4, plus 99, so fromCodigo(4) or
	 * fromCodigo(0) returns null.
	 */
	public static TipoDado fromCodigo(int codigo) {
		for (TipoDado e : values())
			if (e.getCodigo() == codigo) return e;
		return null;
	}
	
	/**
	 * Matches the constant name ignoring case, so "cpf_cnpj" yields CPF_CNPJ. A label such as
	 * "CPF/CNPJ" or a null name returns null.
	 */
	public static TipoDado fromName(String name) {
		for (TipoDado e : values())
			if(e.name().equalsIgnoreCase(name))
				return e;
		return null;
	}	

	
	/*
	 * Interface:
	 */
	
	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	
	/**
	 * A fixed list kept apart from the numerico flag: NUMERO and SENHA report isNumerico true but
	 * return false here.
	 */
	public boolean aceitaSomenteDigitos() {
		switch(this) {
			case INTEIRO:
			case MOEDA:
			case DATA:
			case DIA_MES:
			case MES_ANO:
			case CPF:
			case CNPJ:
			case CPF_CNPJ:
			case MODULO10:
			case MODULO11:
			case CODIGO_BARRAS:
			case TELEFONE:
				return true;
			default:
				return false;
		}
	}

	public boolean isCpfOuCnpj() {
		switch(this) {
		case CPF:
		case CNPJ:
		case CPF_CNPJ:
			return true;
		default:
			return false;
		}		
	}	
	
	public boolean isNumerico() {
		return numerico;
	}
	
}
