package daldanor.integracao.crm.aberto;

/**
 * Payment method kind sent to the CRM (paymentMethodTypeId).
 */
public enum MeioPagtoTipo {
	DINHEIRO(1),
	CREDITO(2),
	DEBITO(3),
	CARTEIRA(4),
	OUTRO(99);

	private final int codigo;

	private MeioPagtoTipo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}
}
