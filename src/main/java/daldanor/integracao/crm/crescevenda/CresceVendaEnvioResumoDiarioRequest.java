/*
 * A plain bean of the store's daily totals that CresceVendaService.envioResumoDiario serializes
 * with Gson and posts to resumo-diario; every field has a getter and a setter.
 */
package daldanor.integracao.crm.crescevenda;

/**
 * Daily summary of the store sent to the CRM.
 */
public class CresceVendaEnvioResumoDiarioRequest {

	/**
	 * The date is kept as text, so whatever format the caller puts in is sent; nothing here checks
	 * it.
	 */
	private String dataMovimento;
	/**
	 * A primitive int, so a store code that is never set is sent as 0.
	 */
	private int codigoLoja;
	private int quantidadeCupons;
	private double valorTotal;

	public String getDataMovimento() {
		return dataMovimento;
	}

	public void setDataMovimento(String dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getQuantidadeCupons() {
		return quantidadeCupons;
	}

	public void setQuantidadeCupons(int quantidadeCupons) {
		this.quantidadeCupons = quantidadeCupons;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}
}
