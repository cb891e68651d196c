/*
 * Stands in for the CRMs the PDV reaches with SOAP, under prefixes of ServicosExternos:
 * - /bnex/venda and /bnex/cliente: the Bnex sales and customer data web services (BnexService,
 *   namespace http://ws.bnex/, company code EMP01), /bnex/precadastro its JSON pre-registration
 *   (token bnex-token);
 * - /intellisys: the Intellisys FidelizAcesso web service (FidelizService): the sale's XML in
 *   sAxml_envio, the answer's XML in FidelizAcessoResult; its customer lookups go to the RETAG
 *   socket (Retag).
 * Customers, offers and points come from Dados.
 */
package daldanor.stubs.servicos;

import static daldanor.stubs.servicos.ServicosExternos.obj;
import static daldanor.stubs.servicos.ServicosExternos.str;

import daldanor.common.utils.MathUtil;
import daldanor.stubs.servicos.Dados.Cliente;
import daldanor.stubs.servicos.Dados.Oferta;
import daldanor.stubs.servicos.Dados.Venda;
import daldanor.stubs.servicos.ServicosExternos.Pedido;
import daldanor.stubs.servicos.ServicosExternos.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class CrmSoap {

	static final String EMPRESA_BNEX = "EMP01";
	static final String TOKEN_BNEX = "bnex-token";
	private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

	/** Bnex vouchers (CPF|id) used in a sale. */
	private static final Set<String> VOUCHERS_USADOS = new HashSet<>();

	private CrmSoap() {
	}

	static void registra(HttpServer http) {
		ServicosExternos.registra(http, "/bnex", CrmSoap::bnex);
		ServicosExternos.registra(http, "/intellisys", CrmSoap::intellisys);
	}

	static Element xml(String texto) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(texto.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	static List<Element> elementos(Element pai, String nome) {
		List<Element> ret = new ArrayList<>();
		NodeList nos = pai.getElementsByTagNameNS("*", nome);
		for (int i = 0; i < nos.getLength(); i++) {
			ret.add((Element) nos.item(i));
		}
		return ret;
	}

	static String texto(Element pai, String nome) {
		List<Element> e = elementos(pai, nome);
		return e.isEmpty() ? null : e.get(0).getTextContent().trim();
	}

	static double numero(Element pai, String nome) {
		String t = texto(pai, nome);
		return t == null || t.isEmpty() ? 0 : Double.parseDouble(t);
	}

	/** The element with the text escaped; nothing for a null value. */
	static String tag(String nome, Object valor) {
		if (valor == null) {
			return "";
		}
		String t = String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + nome + ">" + t + "</" + nome + ">";
	}

	private static Resposta soap(int codigo, String corpo) {
		return new Resposta(codigo, "text/xml; charset=utf-8", String.format(ENVELOPE, corpo));
	}

	private static Resposta falha(String mensagem) {
		return soap(500, "<soap:Fault><faultcode>soap:Client</faultcode>" + tag("faultstring", mensagem) + "</soap:Fault>");
	}

	private static Resposta bnex(Pedido p) throws Exception {
		if (p.caminho.equals("/precadastro")) {
			return bnexPreCadastro(p.json());
		}
		Element corpo = elementos(xml(p.corpo), "Body").get(0);
		Element op = null;
		for (org.w3c.dom.Node n = corpo.getFirstChild(); n != null && op == null; n = n.getNextSibling()) {
			op = n instanceof Element ? (Element) n : null;
		}
		String operacao = op.getLocalName();
		String retorno;
		if (p.caminho.equals("/cliente") && operacao.equals("obtemDadosCliente")) {
			Cliente c = Dados.cliente(texto(op, "cpf"));
			retorno = c == null ? tag("codigoRetorno", 2) + tag("msgRetorno", "Cliente não cadastrado")
					: tag("codigoRetorno", 1) + "<cliente>" + tag("telefoneCelular", c.celular) + "</cliente>";
		} else if (!p.caminho.equals("/venda")) {
			return null;
		} else if (operacao.equals("identificaCliente")) {
			if (!EMPRESA_BNEX.equals(texto(op, "codigoEmpresa"))) {
				return falha("Empresa " + texto(op, "codigoEmpresa") + " desconhecida");
			}
			retorno = bnexIdentifica(Dados.cliente(texto(op, "cpf")));
		} else if (operacao.equals("insereVenda")) {
			retorno = bnexInsereVenda(op);
		} else if (operacao.equals("estornaVenda")) {
			Element venda = elementos(op, "venda").get(0);
			Venda v = Dados.estornaVenda("bnex", texto(venda, "codigoLoja") + "|" + texto(venda, "codigoPdv") + "|" + texto(venda, "numeroCupom"));
			retorno = v == null ? tag("codigoRetorno", 14) + tag("msgRetorno", "Venda não encontrada")
					: tag("codigoRetorno", 10) + tag("msgRetorno", "Venda estornada: " + (int) v.pontos + " pontos retirados");
		} else {
			return falha("Operação " + operacao + " desconhecida");
		}
		return soap(200, "<ns:" + operacao + "Response xmlns:ns=\"http://ws.bnex/\"><return>" + retorno + "</return></ns:" + operacao + "Response>");
	}

	/** Situation 3 complete, 1 without phone, 2 pre-registered; vouchers are the unused offers. */
	private static String bnexIdentifica(Cliente c) {
		if (c == null) {
			return tag("codigoRetorno", 2) + tag("msgRetorno", "Cliente não cadastrado");
		}
		StringBuilder ret = new StringBuilder(tag("codigoRetorno", 1) + tag("codigoPreco", 1) + tag("situacaoCadastro", c.nome == null ? 2 : c.completo() ? 3 : 1)
				+ tag("informacaoCliente", c.nome));
		if (c.completo()) {
			ret.append("<codigosTagsClientes>").append(tag("descricao", MathUtil.round2(Dados.DESCONTO_SUBTOTAL * 100 / Dados.VALOR_SUBTOTAL))).append("</codigosTagsClientes>");
			for (Oferta o : Dados.OFERTAS) {
				if (!VOUCHERS_USADOS.contains(c.cpf + "|" + o.campanha)) {
					ret.append("<vouchers>").append(tag("id", o.campanha)).append("<lProdutos>").append(tag("descricaoProduto", o.descricao))
							.append(tag("percentualDesconto", o.percentual)).append(tag("quantidade", o.qtdeMaxima)).append(tag("codigosBarrasProdutos", o.ean))
							.append(tag("codigosBarrasProdutos", o.codigo)).append("</lProdutos></vouchers>");
				}
			}
		}
		return ret.toString();
	}

	/** 10 taken in, 11 unknown customer, 12 customer not in the program yet, 13 already taken in. */
	private static String bnexInsereVenda(Element op) {
		Element venda = elementos(op, "venda").get(0);
		String cpf = texto(venda, "cpf");
		Venda v = Dados.registraVenda("bnex", texto(venda, "codigoLoja") + "|" + texto(venda, "codigoPdv") + "|" + texto(venda, "numeroCupom"), cpf,
				numero(venda, "valorTotalLiquido"));
		if (v == null) {
			return tag("codigoRetorno", 13) + tag("msgRetorno", "Venda já existe na base");
		}
		Cliente c = Dados.cliente(v.cpf);
		for (Element voucher : elementos(op, "vouchers")) {
			if (c != null && "true".equals(texto(voucher, "utilizado"))) {
				VOUCHERS_USADOS.add(c.cpf + "|" + texto(voucher, "identificacaoVoucher"));
			}
		}
		int codigo = c == null ? 11 : c.completo() ? 10 : 12;
		return tag("codigoRetorno", codigo) + tag("msgRetorno", c == null ? "Venda inserida, cliente não cadastrado"
				: "Venda inserida: " + (int) v.pontos + " pontos, saldo " + (int) c.pontos);
	}

	private static Resposta bnexPreCadastro(JsonObject r) {
		JsonArray erros = new JsonArray();
		String cpf = str(r, "cpfcnpj");
		if (!TOKEN_BNEX.equals(str(r, "token"))) {
			erros.add(obj("mensagem", "Token inválido"));
		}
		if (Dados.cliente(cpf) != null) {
			erros.add(obj("mensagem", "CPF " + cpf + " já cadastrado"));
		}
		if (str(r, "celular") == null || str(r, "celular").replaceAll("\\D", "").length() < 10) {
			erros.add(obj("mensagem", "Celular inválido"));
		}
		if (erros.size() > 0) {
			return Resposta.json(400, erros);
		}
		Dados.preCadastro(cpf, str(r, "celular").replaceAll("\\D", ""));
		return Resposta.json(obj("idcliente", Dados.novoId("BX")));
	}

	/**
	 * tipo_venda 0 asks the item discounts, 2 takes in the sale (and the cashback used), 9 cancels
	 * it; resultado 1 is success.
	 */
	private static Resposta intellisys(Pedido p) throws Exception {
		Element fideliz = xml(texto(xml(p.corpo), "sAxml_envio"));
		Element dados = elementos(fideliz, "dados").get(0);
		Cliente c = Dados.cliente(String.format("%11s", texto(dados, "id_cliente")).replace(' ', '0'));
		String chave = texto(dados, "cod_loja") + "|" + texto(dados, "num_pdv") + "|" + texto(dados, "num_docum");
		double cashback = numero(dados, "cashback_utilizado");
		int resultado = 1;
		String mensagem = null, imprimir = null;
		StringBuilder itens = new StringBuilder();
		switch ((int) numero(dados, "tipo_venda")) {
		case 0:
			if (c == null) {
				resultado = 2;
				mensagem = "Cliente não participa do programa";
				break;
			}
			for (Element item : elementos(dados, "item")) {
				Oferta o = Dados.oferta(texto(item, "codigo"));
				if (o != null) {
					itens.append("<item>").append(tag("posicao", texto(item, "posicao")))
							.append(tag("valor_desconto", o.desconto(numero(item, "quantidade"), numero(item, "valor_unitario"))))
							.append(tag("cod_campanha", o.campanha)).append(tag("descr_campanha", o.descricao)).append("</item>");
				}
			}
			break;
		case 2: {
			if (c != null && cashback > c.cashback) {
				resultado = 5;
				mensagem = "Cashback utilizado maior que o saldo de R$ " + ServicosExternos.moeda(c.cashback);
				break;
			}
			double valor = 0;
			for (Element f : elementos(dados, "finalizadora")) {
				valor += numero(f, "valor");
			}
			Venda v = Dados.registraVenda("intellisys", chave, c == null ? null : c.cpf, valor);
			if (v == null) {
				resultado = 3;
				mensagem = "Venda já registrada";
			} else if (c != null) {
				c.cashback = MathUtil.round2(c.cashback - cashback);
				imprimir = "Pontos ganhos: " + (int) v.pontos + " Saldo: " + (int) c.pontos + " pontos Cashback: R$ " + ServicosExternos.moeda(c.cashback);
			}
			break;
		}
		case 9: {
			Venda v = Dados.estornaVenda("intellisys", chave);
			if (v == null) {
				resultado = 4;
				mensagem = "Venda não encontrada";
			} else if (c != null) {
				c.cashback = MathUtil.round2(c.cashback + cashback);
			}
			break;
		}
		default:
			resultado = 9;
			mensagem = "Tipo de venda desconhecido";
		}
		String out = "<Fideliz>" + tag("tipo_acesso", texto(fideliz, "tipo_acesso")) + tag("id_acesso", texto(fideliz, "id_acesso")) + "<dados>"
				+ tag("cod_loja", texto(dados, "cod_loja")) + tag("num_pdv", texto(dados, "num_pdv")) + tag("id_cliente", texto(dados, "id_cliente"))
				+ "<itens>" + itens + "</itens></dados>" + tag("txt_a_imprimir", imprimir) + tag("resultado", resultado) + tag("mensagem_resultado", mensagem)
				+ "</Fideliz>";
		return soap(200, "<FidelizAcessoResponse xmlns=\"urn:nsfideliz\"><FidelizAcessoResult><![CDATA[" + out + "]]></FidelizAcessoResult></FidelizAcessoResponse>");
	}
}
