/*
 * Immutable holder for four addresses set once in the constructor; any of them is null when the
 * table lacked that key.
 */
package daldanor.nf;

/**
 * A state's NFC-e addresses: the QR code base and the key look-up page, in production and in
 * homologation.
 */
public class NFCeUrlQrCode {

	private final String urlQRCodeProducao;
	private final String urlQRCodeHomolagacao;
	private final String urlConsultaProducao;
	private final String urlConsultaHomologacao;

	/**
	 * All four are Strings in a fixed order (QR code production, QR code homologation, look-up
	 * production, look-up homologation), so swapped arguments still compile.
	 */
	public NFCeUrlQrCode(String urlQRCodeProducao, String urlQRCodeHomolagacao, String urlConsultaProducao, String urlConsultaHomologacao) {
		this.urlQRCodeProducao = urlQRCodeProducao;
		this.urlQRCodeHomolagacao = urlQRCodeHomolagacao;
		this.urlConsultaProducao = urlConsultaProducao;
		this.urlConsultaHomologacao = urlConsultaHomologacao;
	}

	public String getUrlQRCodeProducao() {
		return urlQRCodeProducao;
	}

	public String getUrlQRCodeHomolagacao() {
		return urlQRCodeHomolagacao;
	}

	public String getUrlConsultaProducao() {
		return urlConsultaProducao;
	}

	public String getUrlConsultaHomologacao() {
		return urlConsultaHomologacao;
	}
}
