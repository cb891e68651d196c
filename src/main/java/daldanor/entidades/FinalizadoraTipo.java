/*
 * Persistent enum of payment kinds. Each constant has a stored codigo, a label and the
 * CrmFinalizTipo it maps to, and isTipoTEF tells which kinds go through TEF.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.utils.Utils;
import daldanor.integracao.crm.CrmFinalizTipo;

public enum FinalizadoraTipo implements EnumPersistente {
	DINHEIRO(1, "Dinheiro", CrmFinalizTipo.DINHEIRO),
	CARTAO_CREDITO(2, "Cartão de crédito", CrmFinalizTipo.CARTAO_CREDITO),
	CARTAO_DEBITO(3, "Cartão de débito", CrmFinalizTipo.CARTAO_DEBITO),
	CHEQUE_VISTA(4, "Cheque à vista", CrmFinalizTipo.CHEQUE_VISTA),
	CHEQUE_PRE(5, "Cheque pré-datado", CrmFinalizTipo.CHEQUE_PRE),
	CREDIARIO(6, "Crediário", CrmFinalizTipo.CREDIARIO),
	VALE_ALIMENTACAO(7, "Vale alimentação", CrmFinalizTipo.VALE_ALIMENTACAO),
	VALE_REFEICAO(8, "Vale refeição", CrmFinalizTipo.VALEA_REFEICAO),
	VALE_PRESENTE(9, "Vale presente", CrmFinalizTipo.VALEA_PRESENTE),
	VALE_COMBUSTIVEL(10, "Vale combustível", CrmFinalizTipo.VALEA_COMBUSTIVEL),
	OUTROS(11, "Outros", CrmFinalizTipo.OUTROS),
	CONTRAVALE(12, "Contra-vale", CrmFinalizTipo.CONTRAVALE),
	CARTEIRA_DIGITAL(13, "Carteira digital", CrmFinalizTipo.CARTEIRA_DIGITAL),
	PIX(14, "PIX", CrmFinalizTipo.PIX),
	/**
	 * Maps to the same CrmFinalizTipo.PIX as PIX does, so the CRM mapping cannot be reversed to a
	 * single FinalizadoraTipo.
	 */
	TROCO_PIX(15, "Troco PIX", CrmFinalizTipo.PIX);

	private final int codigo;
	private final String descricao;
	private final CrmFinalizTipo crmFinalizTipo;

	private FinalizadoraTipo(int codigo, String descricao, CrmFinalizTipo crmFinalizTipo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.crmFinalizTipo = crmFinalizTipo;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static FinalizadoraTipo fromCodigo(int codigo) {
		for (FinalizadoraTipo item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}
		return null;
	}

	public CrmFinalizTipo getCrmFinalizTipo() {
		return crmFinalizTipo;
	}

	/**
	 * Card, voucher, digital wallet and PIX payments go through TEF. A null tipo gives false.
	 */
	public static boolean isTipoTEF(FinalizadoraTipo tipo) {
		// Eight of the fifteen constants qualify. DINHEIRO, both cheques, CREDIARIO, OUTROS,
		// CONTRAVALE and TROCO_PIX do not, so change given by PIX is not a TEF kind here.
		return Utils.in(tipo, CARTAO_CREDITO, CARTAO_DEBITO, VALE_ALIMENTACAO, VALE_REFEICAO, VALE_PRESENTE, VALE_COMBUSTIVEL,
				CARTEIRA_DIGITAL, PIX);
	}
}
