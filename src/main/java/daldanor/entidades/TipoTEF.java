/*
 * Lists card payment types, each carrying a label and two distinct numbers: the persisted codigo
 * and codigoFuncaoTef. Both lookups go by codigo, never by codigoFuncaoTef.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoTEF implements EnumPersistente {
	DEBITO_VISTA(1, 16, "Débito a Vista"),
	DEBITO_PRE(2, 17, "Débito Pré"),
	DEBITO_PARCELADO(3, 18, "Débito Parcelado"),
	DEBITO_CDC(4, 19, "Débito CDC"),
	CREDITO_VISTA(5, 26, "Crédito a Vista"),	
	CREDITO_PARCELADO_ADM(6, 28, "Crédito Parcelado Adm."),
	CREDITO_PARCELADO_LOJA(7, 27, "Crédito Parcelado Loja");
	
	private int codigo;
	private int codigoFuncaoTef;
	private String descricao;
	
	private TipoTEF(int codigo, int codigoFuncaoTef, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.codigoFuncaoTef = codigoFuncaoTef;
	}
	
	/**
	 * Searches by codigo. fromCodigo(6) gives CREDITO_PARCELADO_ADM, whose getCodigoFuncaoTef() is
	 * 28, while fromCodigo(28) returns null.
	 */
	public static TipoTEF fromCodigo(int codigo) {
		for (TipoTEF e : values())
			if (e.getCodigo() == codigo) return e;
		return null;
	}
	
	
	
	/*
	 * Interface:
	 */


	@Override
	public int getCodigo() {
		return codigo;
	}
	
	public int getCodigoFuncaoTef() {
		return codigoFuncaoTef;
	}
	

	@Override
	public String getDescricao() {
		return descricao;
	}
	
	
	/**
	 * Gives the same result as fromCodigo for any input, reading the field directly and returning
	 * null on no match.
	 */
	public static TipoTEF from(int tipo) {
		for( TipoTEF item : values())
			if( item.codigo == tipo)
				return item;
		return null;
	}
	
	
}
