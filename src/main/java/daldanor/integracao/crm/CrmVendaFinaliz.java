/*
 * Serializable holder for one payment of a sale as exchanged with the CRM: a type, a numeric code,
 * net amount, instalment count, operator and brand codes and names, BIN, NSU, a flag and a change
 * amount. It has no logic of its own. Each field is read and written through a plain getter and
 * setter pair, so any check on the values has to happen in the code that fills or reads the
 * object.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmVendaFinaliz implements Serializable
{
	/**
	 * A fixed serialVersionUID; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private CrmFinalizTipo tipo;
	private int codigo;
	/**
	 * Amounts are kept as double and stored exactly as given, with no rounding here.
	 */
	private double valorLiquido;
	/**
	 * A primitive int, so an instance whose setter is never called reports 0 instalments, not 1.
	 */
	private int totalParcelas;
	private String codigoOperadora;
	private String operadora;
	private String codigoBandeira;
	private String bandeira;
	private String bin;
	private String nsu;
	/**
	 * A primitive boolean, so it reads false until the setter is called.
	 */
	private boolean desconsideraDadosCrm;
	private double valorTroco;

	public CrmFinalizTipo getTipo()
	{
		return tipo;
	}
	public void setTipo(CrmFinalizTipo tipo)
	{
		this.tipo = tipo;
	}
	public int getCodigo()
	{
		return codigo;
	}
	public void setCodigo(int codigo)
	{
		this.codigo = codigo;
	}
	public double getValorLiquido()
	{
		return valorLiquido;
	}
	public void setValorLiquido(double valorLiquido)
	{
		this.valorLiquido = valorLiquido;
	}
	public int getTotalParcelas()
	{
		return totalParcelas;
	}
	public void setTotalParcelas(int totalParcelas)
	{
		this.totalParcelas = totalParcelas;
	}
	public String getCodigoOperadora()
	{
		return codigoOperadora;
	}
	public void setCodigoOperadora(String codigoOperadora)
	{
		this.codigoOperadora = codigoOperadora;
	}
	public String getOperadora()
	{
		return operadora;
	}
	public void setOperadora(String operadora)
	{
		this.operadora = operadora;
	}
	public String getCodigoBandeira()
	{
		return codigoBandeira;
	}
	public void setCodigoBandeira(String codigoBandeira)
	{
		this.codigoBandeira = codigoBandeira;
	}
	public String getBandeira()
	{
		return bandeira;
	}
	public void setBandeira(String bandeira)
	{
		this.bandeira = bandeira;
	}
	public String getBin()
	{
		return bin;
	}
	public void setBin(String bin)
	{
		this.bin = bin;
	}

	public String getNsu()
	{
		return nsu;
	}
	public void setNsu(String nsu)
	{
		this.nsu = nsu;
	}
	public boolean isDesconsideraDadosCrm()
	{
		return desconsideraDadosCrm;
	}
	public void setDesconsideraDadosCrm(boolean desconsideraDadosCrm)
	{
		this.desconsideraDadosCrm = desconsideraDadosCrm;
	}

	public double getValorTroco()
	{
		return valorTroco;
	}

	public void setValorTroco(double valorTroco)
	{
		this.valorTroco = valorTroco;
	}
}
