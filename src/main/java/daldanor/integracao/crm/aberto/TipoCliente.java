/*
 * Pairs each customer identification kind with the integer code sent for it.
 */
package daldanor.integracao.crm.aberto;

/**
 * Kind of customer identification (documentTypeId).
 */
public enum TipoCliente {
	CPFCNPJ(1),
	OUTRO(99);

	private final int codigo;

	private TipoCliente(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}
}
