package daldanor.integracao.crm.bnex;

/**
 * Return codes of the CRM web service (WsRetorno.codigoRetorno).
 */
public enum TipoRetorno {
	CLIENTE_IDENTIFICADO(1),
	CLIENTE_NAO_CADASTRADO(2),
	VND_INSERIDA_SUCESSO(10),
	VND_INSERIDA_SUCESSO_CLIENTE_NAO_CADASTRADO(11),
	VND_INSERIDA_SUCESSO_CLIENTE_NAO_FIDELIZADO(12),
	VND_NAO_INSERIDA_VND_EXISTE_BASE(13),
	VND_NAO_INSERIDA(14);

	private final int codigo;

	private TipoRetorno(int codigo) {
		this.codigo = codigo;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static TipoRetorno fromCodigo(int codigo) {
		for (TipoRetorno item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}
}
