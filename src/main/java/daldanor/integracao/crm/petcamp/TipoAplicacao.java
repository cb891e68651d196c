package daldanor.integracao.crm.petcamp;

/**
 * How a voucher value applies: as a percentage or as a money value.
 */
public enum TipoAplicacao {
	PERCENTUAL,
	VALOR
}
