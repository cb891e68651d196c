package daldanor.integracao.crm.aberto;

/**
 * How the card BIN was captured (binEntryTypeId).
 */
public enum TipoEntradaBin {
	CHIP(1),
	MANUAL(2);

	private final int codigo;

	private TipoEntradaBin(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}
}
