/*
 * Holds the fiscal record issued for a sale: situation, stored XML bytes, access key, emission
 * date, value, document number, QR signature and the tax authority's status, protocol and message.
 * The sale is linked by id with a transient object fetched on demand. The record can derive the
 * file name and numeric form of its key, find a sibling record with the same key, and copy itself
 * into a VendaSatNfceNF.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VendaDao;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;

import java.io.Serializable;
import java.util.Date;

public class VendaSATNFCe extends Entity<Long> implements Serializable {

	private static final long serialVersionUID = -4978967291756420474L;
	private long vendaId;
	private transient Venda venda;
	private VendaSituacao situacao;
	private byte[] arqCFeSAT;
	private String chaveCFe;
	private Date dataHoraEmissaoCFe;
	private double valorEmitidoCFe;
	private String cpfCNPJEmitidoCFe;
	private byte[] assinaturaQRCODECFe;
	private int statusRetornoSefaz;
	private String protocoloRetornoSefaz;
	private String mensagemRetornoSefaz;
	private int nSerieSat;
	private int tipoAmbiente;
	private int nNf;
	private String urlChave;

	public void setVendaId(long vendaId) {
		this.vendaId = vendaId;
	}

	/**
	 * Loads only when the id is nonzero, so a record with vendaId 0 returns null without a query.
	 * It reloads when the cached sale's id differs. Both paths use setVenda, so a null result
	 * resets vendaId to 0.
	 */
	public Venda getVenda() {
		if (venda == null && vendaId != 0){
			setVenda(Dao.getDaoMov(VendaDao.class).find(vendaId));
		}

		if (venda != null && vendaId != venda.getId())
			setVenda(Dao.getDaoMov(VendaDao.class).find(vendaId));

		return venda;
	}

	public void setVenda(Venda venda) {
		if (venda != null)
			this.vendaId = venda.getId();
		else
			this.vendaId = 0;

		this.venda = venda;
	}

	public VendaSituacao getSituacao() {
		return situacao;
	}

	public void setSituacao(VendaSituacao situacao) {
		this.situacao = situacao;
	}

	public byte[] getArqCFeSAT() {
		return arqCFeSAT;
	}

	public void setArqCFeSAT(byte[] arqCFeSAT) {
		this.arqCFeSAT = arqCFeSAT;
	}

	public String getChaveCFe() {
		return chaveCFe;
	}

	/**
	 * The cancelled branch covers every situation whose equivalente(CANCELADA) is true: CANCELADA,
	 * CANCELADA_CONTIGENCIA, AGUARDANDO_CANCELAMENTO, DENEGADA and DENEGADA_CONTIGENCIA. On a SAT
	 * sale that is not cancelled, "CFe123" becomes "AD123". Needs situacao, chaveCFe and the sale
	 * to be non-null.
	 */
	public String getChaveNomeArquivoXml() {
		String nomeArquivo = "";
		if (situacao.equivalente(VendaSituacao.CANCELADA)) {
			if (getVenda().isSat())
				nomeArquivo = chaveCFe.replace("Canc", "ADC");
			else
				nomeArquivo = chaveCFe.replace("NFe", "Canc");
		} else {
			if (getVenda().isSat())
				nomeArquivo = chaveCFe.replace("CFe", "AD");
			else
				nomeArquivo = chaveCFe;
		}
		return nomeArquivo;
	}

	/**
	 * Strips every ASCII letter from the key, so "CFe123" gives "123".
	 */
	public String getChaveSomenteNumeros() {
		return chaveCFe.replaceAll("[a-zA-Z]", "");
	}

	public void setChaveCFe(String chaveCFe) {
		this.chaveCFe = chaveCFe;
	}

	public Date getDataHoraEmissaoCFe() {
		return dataHoraEmissaoCFe;
	}

	public void setDataHoraEmissaoCFe(Date dataHoraEmissaoCFe) {
		this.dataHoraEmissaoCFe = dataHoraEmissaoCFe;
	}

	public double getValorEmitidoCFe() {
		return valorEmitidoCFe;
	}

	public void setValorEmitidoCFe(double valorEmitidoCFe) {
		this.valorEmitidoCFe = valorEmitidoCFe;
	}

	public String getCpfCNPJEmitidoCFe() {
		return cpfCNPJEmitidoCFe;
	}

	public void setCpfCNPJEmitidoCFe(String cpfCNPJEmitidoCFe) {
		this.cpfCNPJEmitidoCFe = cpfCNPJEmitidoCFe;
	}

	public byte[] getAssinaturaQRCODECFe() {
		return assinaturaQRCODECFe;
	}

	public void setAssinaturaQRCODECFe(byte[] assinaturaQRCODECFe) {
		this.assinaturaQRCODECFe = assinaturaQRCODECFe;
	}

	public void setStatusRetornoSefaz(int statusRetornoSefaz) {
		this.statusRetornoSefaz = statusRetornoSefaz;
	}

	public int getStatusRetornoSefaz() {
		return statusRetornoSefaz;
	}

	public void setProtocoloRetornoSefaz(String protocoloRetornoSefaz) {
		this.protocoloRetornoSefaz = protocoloRetornoSefaz;
	}

	public String getProtocoloRetornoSefaz() {
		return protocoloRetornoSefaz;
	}

	public void setMensagemRetornoSefaz(String mensagemRetornoSefaz) {
		this.mensagemRetornoSefaz = mensagemRetornoSefaz;
	}

	public String getMensagemRetornoSefaz() {
		return mensagemRetornoSefaz;
	}

	public void setnSerieSat(int nSerieSat) {
		this.nSerieSat = nSerieSat;
	}

	public int getnSerieSat() {
		return nSerieSat;
	}

	public int getTipoAmbiente() {
		return tipoAmbiente;
	}

	public void setTipoAmbiente(int tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	/**
	 * Reads the cached venda field directly rather than calling getVenda, so the sale must already
	 * be loaded. The reference check skips this instance, and the first other record with an equal
	 * key is returned, or null if none.
	 */
	public VendaSATNFCe buscaRegistroFiscalVenda() {
		for (VendaSATNFCe reg : this.venda.getSatNFCe())
			if (!(this == reg) && this.chaveCFe.equals(reg.chaveCFe))
				return reg;

		return null;
	}

	public void setnNf(int nNf) {
		this.nNf = nNf;
	}

	public int getnNf() {
		return nNf;
	}

	public void setUrlChave(String urlChave) {
		this.urlChave = urlChave;
	}

	public String getUrlChave() {
		return urlChave;
	}

	/**
	 * Copies from the argument, not from this instance. valorEmitidoCFe, cpfCNPJEmitidoCFe,
	 * nSerieSat and urlChave are not carried over.
	 */
	public VendaSatNfceNF decodeToVendaSatNfceNF(VendaSATNFCe vendaSATNFCe) {
		VendaSatNfceNF vendaSatNfceNF = new VendaSatNfceNF();
		vendaSatNfceNF.setId(vendaSATNFCe.getId());
		vendaSatNfceNF.setNnf(vendaSATNFCe.getnNf());

		// Maps by matching constant name. A null situation makes the switch throw a
		// NullPointerException.
		switch (vendaSATNFCe.getSituacao()) {
			case ABERTA: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.ABERTA);
				break;
			}
			case FECHADA: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.FECHADA);
				break;
			}
			case CANCELADA: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.CANCELADA);
				break;
			}
			case AGUARDANDO_CANC_INUT: {
			vendaSatNfceNF.setSituacao(VendaSituacaoNF.AGUARDANDO_CANC_INUT);
				break;
			}
			case AGUARDANDO_ENVIO: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.AGUARDANDO_ENVIO);
				break;
			}
			case AGUARDANDO_CANCELAMENTO: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.AGUARDANDO_CANCELAMENTO);
				break;
			}
			case INUTILIZACAO_DENEGADA: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.INUTILIZACAO_DENEGADA);
				break;
			}
			case ENVIADA_CONTINGENCIA: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.ENVIADA_CONTINGENCIA);
				break;
			}
			case CANCELADA_CONTIGENCIA: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.CANCELADA_CONTIGENCIA);
				break;
			}
			case INUTILIZADA_CONTIGENCIA: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.INUTILIZADA_CONTIGENCIA);
				break;
			}
			case ENVIADA_CONTINGENCIA_CANC: {
				vendaSatNfceNF.setSituacao(VendaSituacaoNF.ENVIADA_CONTINGENCIA_CANC);
				break;
			}
			// DENEGADA, DENEGADA_CONTIGENCIA and CANCELAMENTO_DENEGADO land here, leaving the
			// target's situation unset.
			default:
				break;
		}

		vendaSatNfceNF.setArqXml(vendaSATNFCe.getArqCFeSAT());
		vendaSatNfceNF.setChaveAcesso(vendaSATNFCe.getChaveCFe());
		vendaSatNfceNF.setDataHora(vendaSATNFCe.getDataHoraEmissaoCFe());
		vendaSatNfceNF.setQrCode(vendaSATNFCe.getAssinaturaQRCODECFe());
		vendaSatNfceNF.setStatusSefaz(vendaSATNFCe.getStatusRetornoSefaz());
		vendaSatNfceNF.setProtocoloSefaz(vendaSATNFCe.getProtocoloRetornoSefaz());
		vendaSatNfceNF.setMsgSefaz(vendaSATNFCe.getMensagemRetornoSefaz());
		vendaSatNfceNF.setTipoAmbienteSefaz(vendaSATNFCe.getTipoAmbiente());

		return vendaSatNfceNF;
	}
}
