package daldanor.integracao.crm.aberto;

/**
 * Kind of product code (productIdentifierTypeId).
 */
public enum TipoCodigoProduto {
	EAN(1),
	CODIGOINTERNO(2);

	private final int codigo;

	private TipoCodigoProduto(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static TipoCodigoProduto fromCodigo(int codigo) {
		for (TipoCodigoProduto item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
