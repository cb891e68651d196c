/*
 * Serializable record of one value component of a sale item, holding a kind, a description and an
 * amount. It also keeps an alteration type that the three boolean queries compare by identity
 * against the enum constants.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmVendaItemCompValor implements Serializable
{
	private static final long serialVersionUID = -1735268889912064914L;
	private CrmVendaItemTipoCompValorMapper tipo;
	private CrmVendaItemTipoAlteracaoMapper tipoAlteracao;
	private String descricao;
	private double valor;

	public CrmVendaItemTipoCompValorMapper getTipo()
	{
		return tipo;
	}
	public void setTipo(CrmVendaItemTipoCompValorMapper crmVendaItemTipoCompValor)
	{
		this.tipo = crmVendaItemTipoCompValor;
	}
	/**
	 * There is no getter for tipoAlteracao; callers learn it only through isDesconto, isAcrescimo
	 * and isNaoFazNada.
	 */
	public void setTipoAlteracao(CrmVendaItemTipoAlteracaoMapper tipoAlteracao)
	{
		this.tipoAlteracao = tipoAlteracao;
	}
	/**
	 * If tipoAlteracao was never set and is null, all three queries return false, so an unset type
	 * differs from NAO_FAZ_NADA.
	 */
	public boolean isDesconto()
	{
		return tipoAlteracao == CrmVendaItemTipoAlteracaoMapper.DESCONTO;
	}
	public boolean isAcrescimo()
	{
		return tipoAlteracao == CrmVendaItemTipoAlteracaoMapper.ACRESCIMO;
	}
	public boolean isNaoFazNada()
	{
		return tipoAlteracao == CrmVendaItemTipoAlteracaoMapper.NAO_FAZ_NADA;
	}
	public String getDescricao()
	{
		return descricao;
	}
	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}
	public double getValor()
	{
		return valor;
	}
	/**
	 * The amount is stored as given; nothing here applies a sign based on tipoAlteracao.
	 */
	public void setValor(double valor)
	{
		this.valor = valor;
	}
}
