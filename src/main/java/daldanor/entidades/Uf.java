/*
 * Lists the 27 Brazilian federative units. Each has an internal code numbered 1 to 27 in
 * alphabetical order of the abbreviation, and the abbreviation itself as descricao. It also
 * carries a separate two-digit state code, kept as a String and exposed by getCodigoUfSefaz.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum Uf implements EnumPersistente {
	AC(1, "AC", "12"),
	AL(2, "AL", "27"),
	AM(3, "AM", "13"),
	AP(4, "AP", "16"),
	BA(5, "BA", "29"),
	CE(6, "CE", "23"),
	DF(7, "DF", "53"),
	ES(8, "ES", "32"),
	GO(9, "GO", "52"),
	MA(10, "MA", "21"),
	MG(11, "MG", "31"),
	MS(12, "MS", "50"),
	MT(13, "MT", "51"),
	PA(14, "PA", "15"),
	PB(15, "PB", "25"),
	PE(16, "PE", "26"),
	PI(17, "PI", "22"),
	PR(18, "PR", "41"),
	RJ(19, "RJ", "33"),
	RN(20, "RN", "24"),
	RO(21, "RO", "11"),
	RR(22, "RR", "14"),
	RS(23, "RS", "43"),
	SC(24, "SC", "42"),
	SE(25, "SE", "28"),
	SP(26, "SP", "35"),
	TO(27, "TO", "17");
	
	private int codigo;
	private String descricao;
	private String codigoUfSefaz;
	
	private Uf(int codigo, String descricao, String codigoUfSefaz) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.codigoUfSefaz = codigoUfSefaz;
	}


	
	/**
	 * Looks up by the internal code, not the SEFAZ code: fromCodigo(26) gives SP, while the SEFAZ
	 * code of SP is "35".
	 */
	public static Uf fromCodigo(int codigo) {
		for (Uf e : values()) 
			if (e.getCodigo() == codigo) return e;
		return null;
	}
	
	/**
	 * Requires an exact, case-sensitive match on the abbreviation, so "sp" or null returns null.
	 */
	public static Uf fromSigla(String sigla) {
		for (Uf e : values()) 
			if (e.getDescricao().equals(sigla)) return e;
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
	
	

	public String getCodigoUfSefaz() {
		return codigoUfSefaz;
	}
	
	
	
	
}
