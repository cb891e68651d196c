package daldanor.integracao.crm.aberto;

/**
 * Outcome sent with the benefit confirmation (purchaseStatusId).
 */
public enum ConfirmaTipo {
	COMPRAAPROVADA(1),
	COMPRACANCELADA(2);

	private final int codigo;

	private ConfirmaTipo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}
}
