/*
 * Carries one fiscal record of a sale, held in VendaNF.fiscais, through serialization to and from
 * the NF-e / NFC-e service. Apart from setId, every setter stores its value exactly as given.
 */
package daldanor.pdv.nf;

import java.io.Serializable;
import java.util.Date;

/**
 * A fiscal record of the sale (VendaSATNFCe) as exchanged with the NF-e / NFC-e service. A record
 * the service creates has id 0. qrCode holds the QR code text and arqXml the document's XML.
 */
public class VendaSatNfceNF implements Serializable {

	/**
	 * Must stay equal to the peer's value, or records inside a received sale fail to deserialize.
	 */
	private static final long serialVersionUID = -6795531806616396416L;

	/**
	 * Primitive, so a record never holds a null id.
	 */
	private long id;
	private int nnf;
	private VendaSituacaoNF situacao;
	/**
	 * arqXml and qrCode are stored and returned as the same arrays, so writing into a returned
	 * array changes the record.
	 */
	private byte[] arqXml;
	private String chaveAcesso;
	private Date dataHora;
	private byte[] qrCode;
	private int statusSefaz;
	private String protocoloSefaz;
	private String msgSefaz;
	private int tipoAmbienteSefaz;
	private String urlChave;

	public long getId() {
		return id;
	}

	/**
	 * Takes a Long but stores a long. Null becomes 0, the same value a record created by the
	 * service carries, so a missing id and a new record read alike.
	 */
	public void setId(Long id) {
		this.id = id == null ? 0 : id;
	}

	public int getNnf() {
		return nnf;
	}

	public void setNnf(int nnf) {
		this.nnf = nnf;
	}

	public VendaSituacaoNF getSituacao() {
		return situacao;
	}

	public void setSituacao(VendaSituacaoNF situacao) {
		this.situacao = situacao;
	}

	public byte[] getArqXml() {
		return arqXml;
	}

	public void setArqXml(byte[] arqXml) {
		this.arqXml = arqXml;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public byte[] getQrCode() {
		return qrCode;
	}

	public void setQrCode(byte[] qrCode) {
		this.qrCode = qrCode;
	}

	public int getStatusSefaz() {
		return statusSefaz;
	}

	public void setStatusSefaz(int statusSefaz) {
		this.statusSefaz = statusSefaz;
	}

	public String getProtocoloSefaz() {
		return protocoloSefaz;
	}

	public void setProtocoloSefaz(String protocoloSefaz) {
		this.protocoloSefaz = protocoloSefaz;
	}

	public String getMsgSefaz() {
		return msgSefaz;
	}

	public void setMsgSefaz(String msgSefaz) {
		this.msgSefaz = msgSefaz;
	}

	public int getTipoAmbienteSefaz() {
		return tipoAmbienteSefaz;
	}

	public void setTipoAmbienteSefaz(int tipoAmbienteSefaz) {
		this.tipoAmbienteSefaz = tipoAmbienteSefaz;
	}

	public String getUrlChave() {
		return urlChave;
	}

	public void setUrlChave(String urlChave) {
		this.urlChave = urlChave;
	}
}
