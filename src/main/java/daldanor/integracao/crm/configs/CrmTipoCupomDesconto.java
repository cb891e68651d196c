package daldanor.integracao.crm.configs;

import daldanor.common.persistance.EnumPersistente;

/**
 * How discount coupons are typed at the PDV: a single coupon, or several.
 */
public enum CrmTipoCupomDesconto implements EnumPersistente {
	CUPOM_UNICO(1, "Cupom único"),
	MULTIPLOS_CUPOMS(2, "Múltiplos cupons");

	private final int codigo;
	private final String descricao;

	private CrmTipoCupomDesconto(int codigo, String descricao) {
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
