package daldanor.tef;

/**
 * A banking correspondent operation asked of the TEF (DMCard, Pix withdrawal, gift card, gas
 * voucher) or its cancellation, which names the original by NSU and value.
 */
public class DaldanorInfoTefCorrespondente {

	public enum Tipo { DMCARD, SAQUE_PIX, GIFT_CARD, VALE_GAS }

	private Tipo tipo;
	private int coo;
	private double valor;
	private String nsu;
	private boolean cancelamento;
	private boolean exibirQrCodeTela;

	public DaldanorInfoTefCorrespondente(Tipo tipo, int coo) {
		this.tipo = tipo;
		this.coo = coo;
	}

	public Tipo getTipo() {
		return tipo;
	}

	public int getCoo() {
		return coo;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public boolean isCancelamento() {
		return cancelamento;
	}

	public void setCancelamento(boolean cancelamento) {
		this.cancelamento = cancelamento;
	}

	public boolean isExibirQrCodeTela() {
		return exibirQrCodeTela;
	}

	public void setExibirQrCodeTela(boolean exibirQrCodeTela) {
		this.exibirQrCodeTela = exibirQrCodeTela;
	}
}
