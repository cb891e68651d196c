/*
 * Stands in for the other web services the PDV calls, under prefixes of ServicosExternos, with the
 * credentials of their seeded configservico rows:
 * - /voltesempre: Volte Sempre (VolteSempreService), bearer vs-token: the eligible barcodes, and
 *   the customer's credit blocked for a sale, then consumed or released;
 * - /cupomverde: Cupom Verde (CupomVerdeService), bearer cv-token: the digital receipt sent to a CPF,
 *   its cancellation and the customer's "always green" choice;
 * - /superc: Super C (WorkFlowSuperCService): the token (key sc-chave, user loja1, password sc123)
 *   and the purchases registered with the ApiKey sc-api, for company MERCADO;
 * - /bluesoft: the Bluesoft ERP API (DaldanorConexaoBlueSoft): the client-credentials token
 *   (pdv-loja1/bs-segredo) and the customer's credit balance by kind, keyword MERCADO.
 * Customers and their balances come from Dados.
 */
package daldanor.stubs.servicos;

import static daldanor.stubs.servicos.ServicosExternos.num;
import static daldanor.stubs.servicos.ServicosExternos.obj;
import static daldanor.stubs.servicos.ServicosExternos.str;

import daldanor.common.utils.MathUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.stubs.servicos.Dados.Cliente;
import daldanor.stubs.servicos.ServicosExternos.Pedido;
import daldanor.stubs.servicos.ServicosExternos.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Integracoes {

	private static final List<String> ELEGIVEIS_VOLTE_SEMPRE = List.of("7891234567895", "7896543210982");
	/** Volte Sempre blocks: code, customer and value held. */
	private static final Map<String, Object[]> BLOQUEIOS = new HashMap<>();
	/** Cupom Verde receipts by access key: CPF, COO, value and whether cancelled. */
	private static final Map<String, Object[]> CUPONS_VERDES = new HashMap<>();
	/** Tokens (Super C and Bluesoft) and the time they expire. */
	private static final Map<String, Long> TOKENS = new HashMap<>();
	/** Super C points by CPF (any valid CPF takes part). */
	private static final Map<String, Double> PONTOS_SUPERC = new HashMap<>();

	private Integracoes() {
	}

	static void registra(HttpServer http) {
		ServicosExternos.registra(http, "/voltesempre", Integracoes::volteSempre);
		ServicosExternos.registra(http, "/cupomverde", Integracoes::cupomVerde);
		ServicosExternos.registra(http, "/superc", Integracoes::superC);
		ServicosExternos.registra(http, "/bluesoft", Integracoes::bluesoft);
	}

	private static String token(String prefixo, int segundos) {
		String token = Dados.novoId(prefixo) + Long.toHexString(System.nanoTime());
		TOKENS.put(token, System.currentTimeMillis() + segundos * 1000L);
		return token;
	}

	private static boolean tokenValido(String autorizacao) {
		Long expira = autorizacao == null ? null : TOKENS.get(autorizacao.replaceFirst("^Bearer ", ""));
		return expira != null && expira > System.currentTimeMillis();
	}

	private static Resposta volteSempre(Pedido p) {
		if (!"Bearer vs-token".equals(p.cabecalho("Authorization"))) {
			return Resposta.json(401, obj("message", "Token inválido"));
		}
		String acao = p.caminho.replaceFirst("^/volte-sempre-rest/aplicar-desconto/", "");
		if (acao.equals("recuperar-produtos") && p.metodo.equals("GET")) {
			return Resposta.json(ELEGIVEIS_VOLTE_SEMPRE);
		}
		if (acao.equals("bloquear-credito") && p.metodo.equals("POST")) {
			JsonObject r = p.json();
			Cliente c = Dados.cliente(str(r, "cpfCliente"));
			for (Object[] b : BLOQUEIOS.values()) {
				if (c != null && b[0].equals(c.cpf)) {
					return Resposta.texto(409, "Cliente com bloqueio em andamento");
				}
			}
			if (c == null || c.creditoVolteSempre <= 0) {
				return Resposta.json(404, obj("mensagem", "CPF sem crédito Volte Sempre"));
			}
			// the credit is spent over the eligible items in order, up to each item's value
			double livre = c.creditoVolteSempre;
			JsonArray produtos = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("produtos")) {
				JsonObject prod = e.getAsJsonObject();
				double desconto = MathUtil.round2(Math.min(livre, num(prod, "valorUnitario")));
				if (ELEGIVEIS_VOLTE_SEMPRE.contains(str(prod, "ean")) && desconto > 0) {
					produtos.add(obj("ean", str(prod, "ean"), "desconto", desconto));
					livre = MathUtil.round2(livre - desconto);
				}
			}
			double bloqueado = MathUtil.round2(c.creditoVolteSempre - livre);
			if (bloqueado == 0) {
				return Resposta.json(422, obj("mensagem", "Nenhum produto elegível na venda"));
			}
			String codigo = Dados.novoId("VS");
			BLOQUEIOS.put(codigo, new Object[] { c.cpf, bloqueado });
			c.creditoVolteSempre = livre;
			return Resposta.json(obj("codigoBloqueio", codigo, "produtos", produtos));
		}
		boolean consome = acao.startsWith("consumir-credito-bloqueado/");
		if (p.metodo.equals("PUT") && (consome || acao.startsWith("desbloquear-credito/"))) {
			String codigo = acao.substring(acao.indexOf('/') + 1);
			Object[] b = BLOQUEIOS.remove(codigo);
			if (b == null) {
				return Resposta.json(404, obj("mensagem", "Bloqueio " + codigo + " não encontrado"));
			}
			Cliente c = Dados.cliente((String) b[0]);
			if (!consome) {
				c.creditoVolteSempre = MathUtil.round2(c.creditoVolteSempre + (double) b[1]);
			}
			return Resposta.json(obj("mensagem", (consome ? "Crédito consumido: R$ " : "Crédito devolvido: R$ ") + ServicosExternos.moeda((double) b[1]),
					"saldo", c.creditoVolteSempre));
		}
		return null;
	}

	private static Resposta cupomVerde(Pedido p) {
		if (!"Bearer cv-token".equals(p.cabecalho("Authorization"))) {
			return Resposta.json(401, obj("msgErro", "Token inválido"));
		}
		JsonObject r = p.json();
		String chave = str(r, "chave");
		Object[] cupom = chave == null ? null : CUPONS_VERDES.get(chave);
		switch (p.caminho) {
		case "/consulta": {
			Cliente c = Dados.cliente(str(r, "cpf"));
			return Resposta.json(obj("cpf", str(r, "cpf"), "cupomSempreVerde", c != null && c.cupomSempreVerde));
		}
		case "/cupom": {
			String cpf = str(r, "cpf");
			if (chave == null || cpf == null || !TiposUtl.validaCpfCnpj(cpf)) {
				return Resposta.json(422, obj("msgErro", "Cupom sem chave de acesso ou com CPF inválido"));
			}
			if (cupom != null) {
				return Resposta.json(409, obj("msgErro", "Cupom já registrado: " + chave));
			}
			CUPONS_VERDES.put(chave, new Object[] { cpf, str(r, "coo"), num(r, "valor"), false });
			Cliente c = Dados.cliente(cpf);
			return Resposta.json(obj("mensagem", "Cupom de R$ " + ServicosExternos.moeda(num(r, "valor")) + " enviado ao CPF ***" + cpf.substring(3, 9) + "**",
					"qrCode", "http://" + p.cabecalho("Host") + "/cupomverde/cupom/" + chave, "cpf", cpf, "impressaoReduzida", c != null && c.cupomSempreVerde));
		}
		case "/cupom/cancelamento":
			if (cupom == null || (boolean) cupom[3]) {
				return Resposta.json(404, obj("msgErro", "Cupom " + chave + (cupom == null ? " não encontrado" : " já cancelado")));
			}
			cupom[3] = true;
			return Resposta.json(obj("mensagem", "Cupom " + chave + " cancelado"));
		default:
			cupom = CUPONS_VERDES.get(p.caminho.replaceFirst("^/cupom/", ""));
			return cupom == null || !p.metodo.equals("GET") ? null
					: Resposta.json(obj("cpf", cupom[0], "coo", cupom[1], "valor", cupom[2], "cancelado", cupom[3]));
		}
	}

	private static JsonObject superCErro(int codigo, String mensagem, String detalhe) {
		JsonArray erros = new JsonArray();
		erros.add(detalhe);
		return obj("ReturnCode", codigo, "Message", mensagem, "Data", erros);
	}

	private static Resposta superC(Pedido p) {
		JsonObject r = p.json();
		if (p.caminho.equals("/token")) {
			if (!"sc-chave".equals(str(r, "chave")) || !"loja1".equals(str(r, "usuario")) || !"sc123".equals(str(r, "senha"))) {
				return Resposta.json(401, superCErro(401, "Credenciais inválidas", "Usuário " + str(r, "usuario")));
			}
			return Resposta.json(obj("token", token("SC", 1800), "expiresIn", 1800));
		}
		if (!p.caminho.equals("/vendas")) {
			return null;
		}
		if (!"sc-api".equals(p.cabecalho("ApiKey"))) {
			return Resposta.json(403, superCErro(403, "Chave de API inválida", "ApiKey"));
		}
		if (!tokenValido(p.cabecalho("Authorization"))) {
			return Resposta.json(401, superCErro(401, "Token expirado", "Token inválido"));
		}
		String cpf = str(r, "cpf");
		if (!"MERCADO".equals(str(r, "empresa")) || cpf == null || !TiposUtl.validaCpfCnpj(cpf)) {
			return Resposta.json(400, superCErro(400, "Compra recusada", "Empresa " + str(r, "empresa") + " ou CPF " + cpf + " inválido"));
		}
		String chave = str(r, "empresa") + "|" + str(r, "loja") + "|" + str(r, "pdv") + "|" + str(r, "cupom") + "|" + str(r, "dataHora");
		if (Dados.registraVenda("superc", chave, null, num(r, "valor")) == null) {
			return Resposta.json(409, superCErro(409, "Compra já registrada", "Cupom " + str(r, "cupom") + " já registrado"));
		}
		double pontos = Math.floor(num(r, "valor"));
		double saldo = PONTOS_SUPERC.merge(cpf, pontos, Double::sum);
		return Resposta.json(obj("ReturnCode", 200, "Count", 1, "Message", "Compra registrada no Super C: " + (int) pontos + " pontos (saldo " + (int) saldo + ")"));
	}

	private static Resposta bluesoft(Pedido p) {
		if (p.caminho.equals("/oauth2/token") && p.metodo.equals("POST")) {
			if (!"client_credentials".equals(p.query.get("grant_type")) || !"pdv-loja1".equals(p.query.get("client_id"))
					|| !"bs-segredo".equals(p.query.get("client_secret"))) {
				return Resposta.json(401, obj("error", "invalid_client"));
			}
			return Resposta.json(obj("access_token", token("BS", 3600), "token_type", "Bearer", "expires_in", 3600, "scope", p.query.get("scope")));
		}
		if (!p.caminho.equals("/pdv/credito") || !p.metodo.equals("GET")) {
			return null;
		}
		if (!tokenValido(p.cabecalho("Authorization"))) {
			return Resposta.json(401, obj("error", "invalid_token"));
		}
		if (!"MERCADO".equals(p.query.get("palavraChave"))) {
			return Resposta.json(403, obj("error", "palavra-chave inválida"));
		}
		String tipo = p.query.get("tipo");
		Cliente c = Dados.cliente(p.query.get("documento"));
		if (c == null || c.situacao > 0) {
			return Resposta.json(obj("documento", p.query.get("documento"), "mensagem", c == null ? "Documento sem cadastro" : "Cliente bloqueado"));
		}
		// voucher_credito is the customer's credit voucher (its cashback); convenio and limite the free limit
		double saldo = "voucher_credito".equals(tipo) ? c.cashback : MathUtil.round2(c.limite - c.utilizado);
		return Resposta.json(obj("documento", c.cpf, "tipo", tipo, "saldo", saldo));
	}
}
