package daldanor.pdv.workflow.vos;

/**
 * Dados de uma notificação: o valor digitado em resposta a um pedido, a venda ou a finalizadora.
 */
public class PacoteDados {

	private String valorInformado;
	private PacoteVenda venda;
	private PacoteVendaFinaliz finalizadora;

	public String getValorInformado() {
		return valorInformado;
	}

	public void setValorInformado(String valorInformado) {
		this.valorInformado = valorInformado;
	}

	public PacoteVenda getVenda() {
		return venda;
	}

	public void setVenda(PacoteVenda venda) {
		this.venda = venda;
	}

	public void setFinalizadora(PacoteVendaFinaliz finalizadora) {
		this.finalizadora = finalizadora;
	}
}
