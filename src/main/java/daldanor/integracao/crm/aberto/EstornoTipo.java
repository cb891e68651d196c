/*
 * Maps each reversal kind to the integer the CRM expects, read through getCodigo.
 */
package daldanor.integracao.crm.aberto;

/**
 * Kind of benefit reversal (reversalTypeId).
 */
public enum EstornoTipo {
	ESTORNOTOTAL(1),
	ESTORNOPARCIAL(2);

	private final int codigo;

	private EstornoTipo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}
}
