/*
 * Sets whether an RG is not requested, requested or mandatory, with codes 0 to 2. Unlike the other
 * enums here, it does not implement EnumPersistente.
 */
package daldanor.entidades;

public enum TipoSolicitacaoRG {
	NAO_SOLICITAR(0, "Não Solicitar"),
	SOLICITAR(1, "Solicitar"),
	OBRIGATORIO(2, "Obrigatório");
	
	private int codigo;
	private String descricao;
	
	private TipoSolicitacaoRG(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	/**
	 * Returns null for any code other than 0, 1 or 2.
	 */
	public static TipoSolicitacaoRG fromCodigo(int codigo) {
		for (TipoSolicitacaoRG e : values()) 
			if (e.getCodigo() == codigo) return e;
		return null;
	}
	

		
	
	/*
	 * Interface:
	 */
	
	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
