package daldanor.integracao.crm.configs;

import daldanor.common.persistance.EnumPersistente;

/**
 * Whether coupons are asked of every identified customer, or only of customers the CRM has
 * vouchers for.
 */
public enum CrmTipoUtilizacaoCupomDesconto implements EnumPersistente {
	CUPOM_GERAL(1, "Cupom geral"),
	CUPOM_POR_CLIENTE(2, "Cupom por cliente");

	private final int codigo;
	private final String descricao;

	private CrmTipoUtilizacaoCupomDesconto(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
