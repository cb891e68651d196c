package daldanor.tela.swing.componentes;

/**
 * Lists the alignment options, each carrying a fixed integer code. fromString matches constant
 * names regardless of case and returns null for unknown names.
 */
public enum TipoAlinhamento {
	CENTRO(0),
	TOPO(1),
	ESQUERDA(2),
	BAIXO(3),
	DIREITA(4);
	
	private int codigo;
	
	private TipoAlinhamento(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}	
	
	public static TipoAlinhamento fromString(String nome){
		nome = nome.toUpperCase();
		for(TipoAlinhamento c: TipoAlinhamento.values())
			if(c.name().equals(nome))
				return c;
		
		return null;
	}
}
