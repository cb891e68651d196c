/*
 * Emission and cancellation read the request XML through the DOM helpers and take the next CF-e
 * number from the shared Estado. They then record the answer text as the last fiscal session,
 * which registraSessao saves. Failures come back as a message in SATServerResponse rather than as
 * a device answer.
 */
package daldanor.stubs.fiscal;

import daldanor.common.utils.Utils;
import daldanor.pdv.ModeloDocSatNfce;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.sat.SATServerRequest;
import daldanor.pdv.sat.SATServerResponse;
import daldanor.pdv.util.NfeUtil;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SAT device: reads the CF-e input layout, computes the total as the SAT does (item value
 * qCom x vUnCom rounded, or truncated with indRegra T, less vDesc plus vOutro; then the subtotal
 * discount or surcharge), numbers the CF-e, builds its key and answers in the device's text format.
 */
class SatServico {

	private static final String UF = System.getProperty("fiscal.uf", "35");
	private static final String SERIE = String.format("%09d", Long.parseLong(System.getProperty("fiscal.serieSat", "900000001")));
	private static final String AMBIENTE = System.getProperty("fiscal.ambiente", "2");
	private static final String CODIGO_ATIVACAO = System.getProperty("fiscal.codigoAtivacao");

	private final Estado estado;

	SatServico(Estado estado) {
		this.estado = estado;
	}

	synchronized SATServerResponse atende(SATServerRequest pedido) {
		SATServerResponse resposta = new SATServerResponse();
		String sessao = String.valueOf(pedido.getNumerSessao());
		String texto;
		try {
			switch (pedido.getFuncao()) {
				case 1:
					texto = sessao + "|08000|SAT em operação||";
					break;
				case 2:
					texto = statusOperacional(sessao);
					break;
				case 4:
					texto = estado.sessoes.getOrDefault(Utils.parseInt(pedido.getMensagem()), sessao + "|11003|Sessão não existe||");
					break;
				case 5:
					texto = ativacaoInvalida(pedido) ? sessao + "|06001|0000|Código de ativação inválido|||" : emite(sessao, pedido.getMensagem());
					break;
				case 6:
					texto = ativacaoInvalida(pedido) ? sessao + "|07001|0000|Código de ativação inválido|||" : cancela(sessao, pedido.getChaveAcesso(), pedido.getMensagem());
					break;
				case 8:
					texto = Objects.requireNonNullElse(estado.ultimaSessaoFiscal, sessao + "|18001|Nenhuma sessão fiscal encontrada||");
					break;
				case 9:
					ServidorFiscal.imprime(pedido.getImpressao());
					texto = sessao + "|00000|Impressão enviada||";
					break;
				case 99:
					texto = sessao + "|00000|Clientes conectados: 1||";
					break;
				default:
					resposta.setMsgErro("Função " + pedido.getFuncao() + " não disponível neste serviço S@T");
					return resposta;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resposta.setMsgErro("Falha no S@T: " + e.getMessage());
			return resposta;
		}
		DaldanorSat.RetornoSAT retorno = new DaldanorSat.RetornoSAT();
		retorno.setTextoRetorno(texto);
		resposta.setRetornoSat(retorno);
		return resposta;
	}

	private boolean ativacaoInvalida(SATServerRequest pedido) {
		// When fiscal.codigoAtivacao is not set, any activation code is accepted, unlike the
		// device, which always refuses a wrong one.
		return CODIGO_ATIVACAO != null && !CODIGO_ATIVACAO.equals(pedido.getCodigoAtivacao());
	}

	private String emite(String sessao, String dadosVenda) throws Exception {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(dadosVenda.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return sessao + "|06010|1999|Erro de validação do conteúdo: " + e.getMessage() + "|||";
		}
		Element infCFe = primeiro(doc.getDocumentElement(), "infCFe");
		String cnpj = texto(primeiro(infCFe, "emit"), "CNPJ");
		NodeList dets = infCFe.getElementsByTagName("det");
		// Unlike the device, which validates the whole input against the layout, this stub checks
		// only the CNPJ, that there are items and that the payments cover the total.
		if (cnpj == null || !cnpj.matches("\\d{14}")) {
			return sessao + "|06010|1221|Rejeição: CNPJ do emitente inválido|||";
		}
		if (dets.getLength() == 0) {
			return sessao + "|06010|1999|Rejeição: CF-e sem itens|||";
		}
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < dets.getLength(); i++) {
			Element prod = primeiro((Element) dets.item(i), "prod");
			BigDecimal bruto = decimal(prod, "qCom").multiply(decimal(prod, "vUnCom"));
			bruto = bruto.setScale(2, "T".equals(texto(prod, "indRegra")) ? RoundingMode.DOWN : RoundingMode.HALF_UP);
			total = total.add(bruto).subtract(decimal(prod, "vDesc")).add(decimal(prod, "vOutro"));
		}
		Element totalXml = primeiro(infCFe, "total");
		Element descAcr = primeiro(totalXml, "DescAcrEntr");
		if (descAcr != null) {
			total = total.subtract(decimal(descAcr, "vDescSubtot")).add(decimal(descAcr, "vAcresSubtot"));
		}
		BigDecimal pago = BigDecimal.ZERO;
		NodeList meios = infCFe.getElementsByTagName("vMP");
		for (int i = 0; i < meios.getLength(); i++) {
			pago = pago.add(new BigDecimal(meios.item(i).getTextContent().trim()));
		}
		if (pago.compareTo(total) < 0) {
			return sessao + "|06010|1999|Rejeição: total dos meios de pagamento (" + pago + ") menor que o valor do CF-e (" + total + ")|||";
		}

		Element dest = primeiro(infCFe, "dest");
		String documento = Objects.requireNonNullElse(texto(dest, "CPF"), Objects.requireNonNullElse(texto(dest, "CNPJ"), ""));
		Date agora = new Date();
		int nCFe = estado.proximoCFe();
		String chave = chave(cnpj, nCFe, dadosVenda, agora);
		String assinatura = assinatura(chave, agora, total, documento);

		infCFe.setAttribute("Id", "CFe" + chave);
		infCFe.setAttribute("versao", infCFe.getAttribute("versaoDadosEnt"));
		infCFe.setAttribute("versaoSB", "010000");
		Element ide = primeiro(infCFe, "ide");
		Node inicio = ide.getFirstChild();
		for (String[] campo : identificacao(chave, nCFe, agora)) {
			ide.insertBefore(elemento(doc, campo[0], campo[1]), inicio);
		}
		ide.insertBefore(elemento(doc, "assinaturaQRCODE", assinatura), primeiro(ide, "numeroCaixa"));
		// Only vCFe is added to the totals, whereas the device also computes ICMSTot and the other
		// tax totals.
		totalXml.insertBefore(elemento(doc, "vCFe", total.toPlainString()), totalXml.getFirstChild());
		primeiro(infCFe, "pgto").appendChild(elemento(doc, "vTroco", pago.subtract(total).toPlainString()));
		// The returned CF-e has no XML signature, whereas the device signs it with its
		// certificate.
		String xml = xml(doc);

		String texto = sessao + "|06000|0000|Emitido com sucesso + conteúdo notas.|||" + base64(xml) + "|" + timeStamp(agora) + "|CFe" + chave + "|" + total.toPlainString() + "|" + documento + "|" + assinatura;
		estado.ultimaChave = chave;
		estado.ultimoXml = xml;
		estado.ultimoTotal = total.doubleValue();
		estado.ultimoDocumento = documento;
		estado.ultimaEmissao = agora;
		registraSessao(sessao, texto);
		return texto;
	}

	/** Only the last CF-e, and within 30 minutes of its emission. */
	private String cancela(String sessao, String chaveCFe, String dadosCancelamento) throws Exception {
		if (estado.ultimaChave == null || !("CFe" + estado.ultimaChave).equals(chaveCFe)) {
			return sessao + "|07002|1999|Cupom inválido: o CF-e informado não é o último emitido pelo S@T|||";
		}
		if (new Date().getTime() - estado.ultimaEmissao.getTime() > 30 * 60 * 1000L) {
			return sessao + "|07002|1999|Cupom inválido: prazo de 30 minutos para o cancelamento excedido|||";
		}
		Element canc, original;
		try {
			canc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(dadosCancelamento.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			original = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(estado.ultimoXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			return sessao + "|07007|1999|Erro de validação do conteúdo: " + e.getMessage() + "|||";
		}
		Element ideCanc = primeiro(canc, "ide"), ideOriginal = primeiro(original, "ide");
		Date agora = new Date();
		int nCFe = estado.proximoCFe();
		String chave = chave(texto(primeiro(original, "emit"), "CNPJ"), nCFe, dadosCancelamento, agora);
		BigDecimal total = BigDecimal.valueOf(estado.ultimoTotal).setScale(2, RoundingMode.HALF_UP);
		String assinatura = assinatura(chave, agora, total, estado.ultimoDocumento);

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CFeCanc><infCFe Id=\"CFe").append(chave)
				.append("\" chCanc=\"CFe").append(estado.ultimaChave).append("\" versao=\"").append(primeiro(original, "infCFe").getAttribute("versao")).append("\">")
				.append("<dEmi>").append(texto(ideOriginal, "dEmi")).append("</dEmi><hEmi>").append(texto(ideOriginal, "hEmi")).append("</hEmi><ide>");
		for (String[] campo : identificacao(chave, nCFe, agora)) {
			xml.append('<').append(campo[0]).append('>').append(campo[1]).append("</").append(campo[0]).append('>');
		}
		xml.append("<CNPJ>").append(texto(ideCanc, "CNPJ")).append("</CNPJ><signAC>").append(texto(ideCanc, "signAC")).append("</signAC><assinaturaQRCODE>")
				.append(assinatura).append("</assinaturaQRCODE><numeroCaixa>").append(texto(ideCanc, "numeroCaixa")).append("</numeroCaixa></ide>")
				.append(fragmento(primeiro(original, "emit"))).append(fragmento(primeiro(canc, "dest")))
				.append("<total><vCFe>").append(total.toPlainString()).append("</vCFe></total><infAdic/></infCFe></CFeCanc>");

		String texto = sessao + "|07000|0000|Cupom cancelado com sucesso + conteúdo CF-e-SAT cancelado.|||" + base64(xml.toString()) + "|" + timeStamp(agora)
				+ "|CFe" + chave + "|" + total.toPlainString() + "|" + estado.ultimoDocumento + "|" + assinatura;
		estado.ultimaChave = null;
		registraSessao(sessao, texto);
		return texto;
	}

	/**
	 * The status fields of ConsultarStatusOperacional, in the device's order; documents are
	 * transmitted at once, so the last transmission (DH_ULTIMA) is now.
	 */
	private String statusOperacional(String sessao) {
		String agora = timeStamp(new Date()), numero = String.format("%06d", estado.nCFe);
		String emissao = estado.ultimaEmissao != null ? timeStamp(estado.ultimaEmissao) : agora;
		// Network, memory, firmware and certificate fields are fixed values, not read from any
		// device.
		return String.join("|", sessao, "10000", "Resposta com Sucesso.", "", "", SERIE, "DHCP", "127.0.0.1", "00:00:00:00:00:00", "255.0.0.0",
				"127.0.0.1", "127.0.0.1", "127.0.0.1", "CONECTADO", "ALTO", "4 GB", "1 MB", agora, "01.00.00", "0.08", numero, "000001", numero,
				emissao, agora, "20240101", "20341231", "0");
	}

	private void registraSessao(String sessao, String texto) {
		estado.ultimaSessaoFiscal = texto;
		estado.sessoes.put(Integer.parseInt(sessao), texto);
		estado.grava();
	}

	/** cUF, yyMM, CNPJ, model 59, SAT series, CF-e number, a code drawn from the data, check digit. */
	private String chave(String cnpj, int nCFe, String dados, Date agora) {
		String codigo = String.format("%06d", Math.floorMod(Objects.hash(dados, nCFe, agora.getTime()), 1000000));
		String chave = UF + new SimpleDateFormat("yyMM").format(agora) + cnpj + ModeloDocSatNfce.MODELO_SAT.getCodigo() + SERIE + String.format("%06d", nCFe) + codigo;
		return chave + NfeUtil.digitoVerificador(chave);
	}

	private String[][] identificacao(String chave, int nCFe, Date agora) {
		return new String[][] { { "cUF", UF }, { "cNF", chave.substring(37, 43) }, { "mod", ModeloDocSatNfce.MODELO_SAT.getCodigo() }, { "nserieSAT", SERIE },
				{ "nCFe", String.format("%06d", nCFe) }, { "dEmi", new SimpleDateFormat("yyyyMMdd").format(agora) },
				{ "hEmi", new SimpleDateFormat("HHmmss").format(agora) }, { "cDV", chave.substring(43) }, { "tpAmb", AMBIENTE } };
	}

	/** The device signs key, time, total and buyer with its certificate; here a digest of them. */
	private String assinatura(String chave, Date agora, BigDecimal total, String documento) throws NoSuchAlgorithmException {
		String dados = chave + "|" + timeStamp(agora) + "|" + total.toPlainString() + "|" + documento;
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(dados.getBytes(StandardCharsets.UTF_8)));
	}

	private static Element primeiro(Element pai, String nome) {
		if (pai == null) {
			return null;
		}
		if (pai.getTagName().equals(nome)) {
			return pai;
		}
		NodeList lista = pai.getElementsByTagName(nome);
		return lista.getLength() > 0 ? (Element) lista.item(0) : null;
	}

	private static String texto(Element pai, String nome) {
		Element elemento = pai == null ? null : primeiro(pai, nome);
		return elemento == null ? null : elemento.getTextContent().trim();
	}

	private static BigDecimal decimal(Element pai, String nome) {
		String valor = texto(pai, nome);
		return valor == null || valor.isEmpty() ? BigDecimal.ZERO : new BigDecimal(valor);
	}

	private static Element elemento(Document doc, String nome, String valor) {
		Element elemento = doc.createElement(nome);
		elemento.setTextContent(valor);
		return elemento;
	}

	private static String xml(Node no) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, no instanceof Document ? "no" : "yes");
		StringWriter saida = new StringWriter();
		transformer.transform(new DOMSource(no), new StreamResult(saida));
		return saida.toString();
	}

	private static String fragmento(Element elemento) throws Exception {
		return elemento == null ? "" : xml(elemento);
	}

	private static String base64(String xml) {
		return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String timeStamp(Date data) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(data);
	}
}
