/*
 * Requests reach this service one at a time because atende is synchronized. Each authorisation or
 * cancellation updates the shared Estado and saves it with grava. Any exception comes back inside
 * the DaldanorNF as a retry error instead of being thrown.
 */
package daldanor.stubs.fiscal;

import br.com.swconsultoria.nfe.util.NFCeUtil;
import daldanor.entidades.Uf;
import daldanor.nf.NFCeInfoUrlQrCode;
import daldanor.nf.NFCeUrlQrCode;
import daldanor.pdv.ModeloDocSatNfce;
import daldanor.pdv.TipoEmissao;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.pdv.util.NfeUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * The NFC-e service and SEFAZ behind it: authorises the sale's open record at once (series = PDV
 * code, the number the PDV chose or the next of the series, the key built from the sale), cancels
 * an authorised NFC-e by event, and answers consultations with what it authorised.
 */
class NfceServico {

	private static final int AMBIENTE = Integer.parseInt(System.getProperty("fiscal.ambiente", "2"));
	private static final String ID_TOKEN = System.getProperty("fiscal.idToken", "000001");
	private static final String CSC = System.getProperty("fiscal.csc", "HOMOLOGACAO0CSC0000000000000000000000");
	private static final int DIAS_CERTIFICADO = Integer.getInteger("fiscal.diasCertificado", 365);

	private final Estado estado;

	NfceServico(Estado estado) {
		this.estado = estado;
	}

	synchronized DaldanorNF atende(DaldanorNF nf) {
		try {
			switch (nf.getTipoMetodo()) {
				case EnviaDadosVenda:
					autoriza(nf);
					break;
				case CancelaVenda:
					cancela(nf);
					break;
				case ConsultaProtolo:
					consulta(nf);
					break;
				case ConsultaServico:
					// The status answer is fixed: unlike SEFAZ, which reports its real state, this
					// stub always says it is in operation.
					nf.setMensagem("107 - Serviço em Operação");
					break;
				case Impressao:
					ServidorFiscal.imprime(nf.getImpressao());
					nf.setMensagem("Impressão enviada");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			nf.setErro(DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
			nf.setMensagem("Falha no serviço NFC-e: " + e.getMessage());
		}
		// The certificate's days left are the fiscal.diasCertificado setting on every answer, not
		// read from any certificate.
		nf.setDiasVencimento(DIAS_CERTIFICADO);
		return nf;
	}

	private void autoriza(DaldanorNF nf) throws Exception {
		VendaNF venda = nf.getVendaNF();
		if (estado.notas.containsKey(chaveVenda(venda))) {
			consulta(nf);
			nf.setMensagem("204 - Duplicidade de NF-e: a venda já foi autorizada");
			return;
		}
		// Unlike SEFAZ, which validates the signed XML against its schema and rules, this stub
		// checks only the issuer's UF and CNPJ before authorising.
		Uf uf = Uf.fromSigla(venda.getUf());
		String cnpj = venda.getCnpjLoja() == null ? "" : venda.getCnpjLoja().replaceAll("\\D", "");
		if (uf == null || cnpj.length() != 14) {
			recusa(nf, uf == null ? "226 - Rejeição: UF do emitente não informada" : "207 - Rejeição: CNPJ do emitente inválido");
			return;
		}
		// The record to authorise is the open one, or one issued offline in contingency.
		VendaSatNfceNF registro = null;
		for (VendaSatNfceNF item : venda.getFiscais()) {
			if (item.getSituacao() == VendaSituacaoNF.ABERTA || item.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) {
				registro = item;
			}
		}
		if (registro == null) {
			registro = new VendaSatNfceNF();
			venda.getFiscais().add(registro);
		}
		int serie = venda.getCodigoPdv();
		int numero = registro.getNnf() > 0 ? registro.getNnf() : estado.nnf.getOrDefault(serie, 0) + 1;
		estado.nnf.merge(serie, numero, Math::max);
		Date emissao = Objects.requireNonNullElseGet(venda.getDataHora(), Date::new);
		boolean contingencia = registro.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO && registro.getChaveAcesso() != null;
		String chave;
		if (contingencia) {
			chave = registro.getChaveAcesso().replaceAll("\\D", "");
		} else {
			int codigo = Math.floorMod(Objects.hash(venda.getId(), venda.getCoo(), venda.getValorLiquido(), numero), 100000000);
			chave = NfeUtil.chaveUtil(uf.getCodigoUfSefaz(), cnpj, ModeloDocSatNfce.MODELO_NFCE.getCodigo(), serie, numero, TipoEmissao.NORMAL.getCodigo(),
					String.valueOf(codigo == numero ? codigo + 1 : codigo), new SimpleDateFormat("yyMM").format(emissao));
		}
		NFCeUrlQrCode urls = new NFCeInfoUrlQrCode().getNFCeInfo(uf);
		String qrCode = contingencia && registro.getQrCode() != null ? new String(registro.getQrCode(), StandardCharsets.UTF_8)
				: NFCeUtil.getCodeQRCode(chave, String.valueOf(AMBIENTE), ID_TOKEN, CSC, AMBIENTE == 1 ? urls.getUrlQRCodeProducao() : urls.getUrlQRCodeHomolagacao());
		String protocolo = estado.proximoProtocolo(uf.getCodigoUfSefaz());

		registro.setSituacao(VendaSituacaoNF.FECHADA);
		registro.setNnf(numero);
		registro.setChaveAcesso("NFe" + chave);
		registro.setDataHora(emissao);
		registro.setQrCode(qrCode.getBytes(StandardCharsets.UTF_8));
		registro.setUrlChave(AMBIENTE == 1 ? urls.getUrlConsultaProducao() : urls.getUrlConsultaHomologacao());
		registro.setStatusSefaz(100);
		registro.setProtocoloSefaz(protocolo);
		registro.setMsgSefaz("Autorizado o uso da NF-e");
		registro.setTipoAmbienteSefaz(AMBIENTE);
		registro.setArqXml(nfeProc(venda, registro, chave, cnpj).getBytes(StandardCharsets.UTF_8));
		venda.setSituacao(VendaSituacaoNF.FECHADA);
		venda.setIdTokenCSC(ID_TOKEN);
		venda.setCsc(CSC);
		nf.setMensagem("100 - Autorizado o uso da NF-e");
		estado.notas.put(chaveVenda(venda), venda);
		estado.grava();
	}

	/** Cancellation event for the NFC-e authorised here; a record cancelled offline is completed. */
	private void cancela(DaldanorNF nf) {
		// No time limit is checked here, whereas SEFAZ rejects cancellation events sent after its
		// deadline.
		VendaNF venda = nf.getVendaNF();
		VendaNF autorizada = estado.notas.get(chaveVenda(venda));
		VendaSatNfceNF emitido = autorizada == null ? null : ultimo(autorizada, VendaSituacaoNF.FECHADA);
		if (emitido == null) {
			recusa(nf, "217 - Rejeição: NFC-e não consta na base de dados da SEFAZ");
			return;
		}
		if (ultimo(autorizada, VendaSituacaoNF.CANCELADA) != null) {
			consulta(nf);
			nf.setMensagem("573 - Rejeição: Duplicidade de evento; a NFC-e já está cancelada");
			return;
		}
		String chave = emitido.getChaveAcesso().replaceAll("\\D", "");
		VendaSatNfceNF cancelamento = ultimo(venda, VendaSituacaoNF.AGUARDANDO_CANCELAMENTO);
		if (cancelamento == null) {
			cancelamento = new VendaSatNfceNF();
			venda.getFiscais().add(cancelamento);
		}
		String protocolo = estado.proximoProtocolo(chave.substring(0, 2));
		cancelamento.setSituacao(VendaSituacaoNF.CANCELADA);
		cancelamento.setNnf(emitido.getNnf());
		cancelamento.setChaveAcesso("Canc" + chave);
		cancelamento.setDataHora(new Date());
		cancelamento.setQrCode(emitido.getQrCode());
		cancelamento.setUrlChave(emitido.getUrlChave());
		cancelamento.setStatusSefaz(135);
		cancelamento.setProtocoloSefaz(protocolo);
		cancelamento.setMsgSefaz("Evento registrado e vinculado a NF-e");
		cancelamento.setTipoAmbienteSefaz(AMBIENTE);
		cancelamento.setArqXml(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><procEventoNFe versao=\"1.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\"><evento versao=\"1.00\">"
				+ "<infEvento Id=\"ID110111" + chave + "01\"><cOrgao>" + chave.substring(0, 2) + "</cOrgao><tpAmb>" + AMBIENTE + "</tpAmb><CNPJ>" + chave.substring(6, 20)
				+ "</CNPJ><chNFe>" + chave + "</chNFe><dhEvento>" + dataHora(cancelamento.getDataHora()) + "</dhEvento><tpEvento>110111</tpEvento><nSeqEvento>1</nSeqEvento>"
				+ "<verEvento>1.00</verEvento><detEvento versao=\"1.00\"><descEvento>Cancelamento</descEvento><nProt>" + emitido.getProtocoloSefaz()
				+ "</nProt><xJust>Cancelamento da venda no PDV</xJust></detEvento></infEvento></evento><retEvento versao=\"1.00\"><infEvento><tpAmb>" + AMBIENTE
				+ "</tpAmb><cStat>135</cStat><xMotivo>Evento registrado e vinculado a NF-e</xMotivo><chNFe>" + chave + "</chNFe><tpEvento>110111</tpEvento>"
				+ "<nSeqEvento>1</nSeqEvento><dhRegEvento>" + dataHora(cancelamento.getDataHora()) + "</dhRegEvento><nProt>" + protocolo
				+ "</nProt></infEvento></retEvento></procEventoNFe>").getBytes(StandardCharsets.UTF_8));
		venda.setSituacao(VendaSituacaoNF.CANCELADA);
		venda.setIdTokenCSC(ID_TOKEN);
		venda.setCsc(CSC);
		nf.setMensagem("135 - Evento registrado e vinculado a NF-e");
		estado.notas.put(chaveVenda(venda), venda);
		estado.grava();
	}

	/**
	 * Puts what was authorised for the sale into the records sent: matched by id or by key,
	 * records the PDV does not have yet are added. An unknown sale comes back as it was sent.
	 */
	private void consulta(DaldanorNF nf) {
		VendaNF venda = nf.getVendaNF();
		VendaNF autorizada = estado.notas.get(chaveVenda(venda));
		if (autorizada == null) {
			nf.setMensagem("217 - NF-e não consta na base de dados da SEFAZ");
			return;
		}
		for (VendaSatNfceNF registro : autorizada.getFiscais()) {
			VendaSatNfceNF local = null;
			for (VendaSatNfceNF item : venda.getFiscais()) {
				if ((registro.getId() != 0 && registro.getId() == item.getId()) || (registro.getChaveAcesso() != null && registro.getChaveAcesso().equals(item.getChaveAcesso()))) {
					local = item;
				}
			}
			if (local == null) {
				local = new VendaSatNfceNF();
				local.setId(registro.getId());
				venda.getFiscais().add(local);
			}
			local.setSituacao(registro.getSituacao());
			local.setNnf(registro.getNnf());
			local.setChaveAcesso(registro.getChaveAcesso());
			local.setDataHora(registro.getDataHora());
			local.setQrCode(registro.getQrCode());
			local.setUrlChave(registro.getUrlChave());
			local.setStatusSefaz(registro.getStatusSefaz());
			local.setProtocoloSefaz(registro.getProtocoloSefaz());
			local.setMsgSefaz(registro.getMsgSefaz());
			local.setTipoAmbienteSefaz(registro.getTipoAmbienteSefaz());
			local.setArqXml(registro.getArqXml());
		}
		venda.setSituacao(autorizada.getSituacao());
		venda.setIdTokenCSC(ID_TOKEN);
		venda.setCsc(CSC);
		nf.setMensagem(autorizada.getSituacao() == VendaSituacaoNF.CANCELADA ? "101 - Cancelamento de NF-e homologado" : "100 - Autorizado o uso da NF-e");
	}

	private void recusa(DaldanorNF nf, String mensagem) {
		nf.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
		nf.setMensagem(mensagem);
	}

	private static VendaSatNfceNF ultimo(VendaNF venda, VendaSituacaoNF situacao) {
		VendaSatNfceNF encontrado = null;
		for (VendaSatNfceNF item : venda.getFiscais()) {
			if (item.getSituacao() == situacao) {
				encontrado = item;
			}
		}
		return encontrado;
	}

	private static String chaveVenda(VendaNF venda) {
		return venda.getCnpjLoja() + "/" + venda.getCodigoPdv() + "/" + venda.getId();
	}

	/** The authorised NFC-e: identification, total, QR code and the authorisation protocol. */
	private static String nfeProc(VendaNF venda, VendaSatNfceNF registro, String chave, String cnpj) {
		// The document stored as authorised carries no items, no taxes and no XML signature,
		// unlike the full signed NFC-e that SEFAZ returns in nfeProc.
		String dhEmi = dataHora(registro.getDataHora());
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfeProc versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\"><NFe><infNFe Id=\"NFe" + chave
				+ "\" versao=\"4.00\"><ide><cUF>" + chave.substring(0, 2) + "</cUF><cNF>" + chave.substring(35, 43) + "</cNF><natOp>VENDA</natOp><mod>65</mod><serie>"
				+ venda.getCodigoPdv() + "</serie><nNF>" + registro.getNnf() + "</nNF><dhEmi>" + dhEmi + "</dhEmi><tpNF>1</tpNF><tpEmis>" + chave.charAt(34)
				+ "</tpEmis><cDV>" + chave.charAt(43) + "</cDV><tpAmb>" + AMBIENTE + "</tpAmb><finNFe>1</finNFe><indFinal>1</indFinal><indPres>1</indPres></ide><emit><CNPJ>"
				+ cnpj + "</CNPJ></emit><total><ICMSTot><vNF>" + String.format(Locale.US, "%.2f", venda.getValorLiquido()) + "</vNF></ICMSTot></total>"
				+ "<infAdic><infCpl>PDV: " + venda.getCodigoPdv() + " / COO: " + venda.getCoo() + "</infCpl></infAdic></infNFe><infNFeSupl><qrCode><![CDATA["
				+ new String(registro.getQrCode(), StandardCharsets.UTF_8) + "]]></qrCode><urlChave>" + registro.getUrlChave() + "</urlChave></infNFeSupl></NFe>"
				+ "<protNFe versao=\"4.00\"><infProt><tpAmb>" + AMBIENTE + "</tpAmb><chNFe>" + chave + "</chNFe><dhRecbto>" + dataHora(new Date()) + "</dhRecbto><nProt>"
				+ registro.getProtocoloSefaz() + "</nProt><cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe></nfeProc>";
	}

	private static String dataHora(Date data) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(data);
	}
}
