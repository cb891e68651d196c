/*
 * Stands in for the CRMs the PDV reaches with JSON over HTTP, each under its own prefix of
 * ServicosExternos and with the credentials of its seeded configservico row:
 * - /aberto: CRM Aberto (AbertoService), Basic pdv/aberto, store CNPJ 11222333000181;
 * - /cresce: Cresce Vendas (CresceVendaService), Basic pdv/cresce;
 * - /mercafacil: MercaFacil API v2 (MercaFacilServiceV2), token mf-loja1 in Authorization;
 * - /propz: Propz (PropzService), Basic pdv/propz, company mercadoexemplo;
 * - /vortice: Vortice/idEver (VorticeService), Basic pdv/vortice.
 * Customers, offers, points and cashback come from Dados; transactions, sessions, vouchers and
 * cashback redemptions are kept here.
 */
package daldanor.stubs.servicos;

import static daldanor.stubs.servicos.ServicosExternos.num;
import static daldanor.stubs.servicos.ServicosExternos.obj;
import static daldanor.stubs.servicos.ServicosExternos.str;

import daldanor.common.utils.MathUtil;
import daldanor.stubs.servicos.Dados.Cliente;
import daldanor.stubs.servicos.Dados.Oferta;
import daldanor.stubs.servicos.Dados.Venda;
import daldanor.stubs.servicos.ServicosExternos.Pedido;
import daldanor.stubs.servicos.ServicosExternos.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class CrmJson {

	static final String CNPJ_LOJA = "11222333000181";
	static final String EMPRESA_PROPZ = "mercadoexemplo";

	/** An open transaction or session: its customer and its state. */
	static final class Transacao {
		final String cpf;
		String estado = "aberta";

		Transacao(String cpf) {
			this.cpf = cpf;
		}
	}

	/** A voucher of Vortice, usable once; cpf null for any customer. Its code is all digits, as the PDV reads it. */
	static final class Voucher {
		final int codigo;
		final String cpf;
		final double valor;
		boolean usado;

		Voucher(int codigo, String cpf, double valor) {
			this.codigo = codigo;
			this.cpf = cpf;
			this.valor = valor;
		}
	}

	private static final Map<String, Transacao> TRANSACOES = new HashMap<>();
	private static final Map<String, Voucher> VOUCHERS = new LinkedHashMap<>();
	/** Vortice cashback redemptions by key: customer and value. */
	private static final Map<String, Object[]> RESGATES = new HashMap<>();

	static {
		VOUCHERS.put("1010", new Voucher(1, "52998224725", 10));
		VOUCHERS.put("505", new Voucher(2, null, 5));
	}

	private CrmJson() {
	}

	static void registra(HttpServer http) {
		ServicosExternos.registra(http, "/aberto", CrmJson::aberto);
		ServicosExternos.registra(http, "/cresce", CrmJson::cresce);
		ServicosExternos.registra(http, "/mercafacil", CrmJson::mercaFacil);
		ServicosExternos.registra(http, "/propz", CrmJson::propz);
		ServicosExternos.registra(http, "/vortice", CrmJson::vortice);
	}

	private static String abre(String cpf) {
		String id = Dados.novoId("TX");
		TRANSACOES.put(id, new Transacao(cpf));
		return id;
	}

	private static Resposta aberto(Pedido p) {
		if (!p.basic("pdv", "aberto")) {
			return Resposta.json(401, obj("statusCode", 401, "message", "Credenciais inválidas"));
		}
		JsonObject r = p.json();
		String loja = p.metodo.equals("GET") ? p.query.get("merchantId") : str(r, "merchantId");
		if (!CNPJ_LOJA.equals(loja)) {
			return Resposta.json(422, obj("statusCode", 422, "message", "Loja " + loja + " desconhecida"));
		}
		Transacao t = TRANSACOES.get(str(r, "transactionId"));
		switch (p.caminho) {
		case "/authorizer/v1/participant/status": {
			Cliente c = Dados.cliente(str(r, "document"));
			if (c == null || !c.completo()) {
				return Resposta.json(obj("statusCode", 200, "participantStatusId", 0, "message", "CPF não participa do programa"));
			}
			return Resposta.json(obj("statusCode", 200, "participantStatusId", 1, "transactionId", abre(c.cpf), "merchantId", loja));
		}
		case "/authorizer/v1/campaigns": {
			JsonArray campanhas = new JsonArray();
			// the coffee campaign is one the operator picks at the PDV; the others apply by themselves
			for (Oferta o : Dados.OFERTAS) {
				campanhas.add(obj("campaignId", o.campanha, "campaignName", o.descricao, "campaignRequired", o.campanha == 11, "cardBinRequired", false,
						"pinCodeRequired", false));
			}
			return Resposta.json(campanhas);
		}
		case "/authorizer/v1/benefit": {
			Cliente c = Dados.cliente(str(r, "document"));
			String id = abre(c == null ? null : c.cpf);
			JsonArray campanhas = r.getAsJsonArray("campaigns");
			JsonArray beneficios = new JsonArray();
			double total = 0;
			for (JsonElement e : r.getAsJsonArray("products")) {
				JsonObject prod = e.getAsJsonObject();
				Oferta o = c == null ? null : Dados.oferta(str(prod, "productCode"));
				// only the campaigns chosen at the PDV, when it chose any
				if (o != null && (campanhas == null || campanhas.size() == 0 || campanhas.contains(new JsonPrimitive(o.campanha)))) {
					double valor = o.desconto(num(prod, "quantity"), num(prod, "unitPrice"));
					total += valor;
					beneficios.add(obj("benefitId", o.campanha, "productIdentifierTypeId", 1, "productCode", str(prod, "productCode"), "benefitTypeId", 1,
							"benefitValue", valor, "benefitQuantity", o.qtde(num(prod, "quantity")), "promotionalCode", o.id));
				}
			}
			String msg = total > 0 ? "Você economizou R$ " + ServicosExternos.moeda(total) + " no clube" : null;
			return Resposta.json(obj("statusCode", 200, "transactionId", id, "message", msg, "formattedMessage", msg, "totalOfBenefits", MathUtil.round2(total),
					"benefits", beneficios));
		}
		case "/authorizer/v1/benefit/confirmation": {
			if (t == null || !t.estado.equals("aberta")) {
				return Resposta.json(422, obj("statusCode", 422, "message", "Transação " + str(r, "transactionId") + (t == null ? " desconhecida" : " já " + t.estado)));
			}
			if (r.get("purchaseStatusId").getAsInt() == 2) {
				t.estado = "cancelada";
				return Resposta.json(obj("statusCode", 200, "transactionId", str(r, "transactionId"), "message", "Transação cancelada"));
			}
			double valor = 0;
			for (JsonElement e : r.getAsJsonArray("paymentMethods")) {
				valor += num(e.getAsJsonObject(), "amount");
			}
			t.estado = "confirmada";
			Venda v = Dados.registraVenda("aberto", str(r, "transactionId"), t.cpf, valor);
			return Resposta.json(obj("statusCode", 200, "transactionId", str(r, "transactionId"), "message", "Compra confirmada: " + (int) v.pontos + " pontos"));
		}
		case "/authorizer/v1/benefit/reversal": {
			Venda v = Dados.estornaVenda("aberto", str(r, "transactionId"));
			if (v == null) {
				return Resposta.json(422, obj("statusCode", 422, "message", "Transação " + str(r, "transactionId") + " sem compra confirmada"));
			}
			return Resposta.json(obj("statusCode", 200, "transactionId", str(r, "transactionId"), "message", "Estornados " + (int) v.pontos + " pontos"));
		}
		default:
			return null;
		}
	}

	private static JsonObject erroCresce(int codigo, String mensagem) {
		JsonArray erros = new JsonArray();
		if (mensagem != null) {
			erros.add(obj("codigoErro", codigo, "mensagem", mensagem));
		}
		return obj("resposta", obj("erros", erros));
	}

	private static Resposta cresce(Pedido p) {
		if (!p.basic("pdv", "cresce")) {
			return Resposta.json(401, erroCresce(401, "Credenciais inválidas"));
		}
		JsonObject r = p.json();
		Cliente c = Dados.cliente(str(r, "cpf"));
		switch (p.caminho) {
		case "/clientes/consulta":
			return Resposta.json(c == null ? obj("response", obj("codigoRetorno", 404, "mensagem", "CPF não cadastrado"))
					: obj("response", obj("codigoRetorno", 200, "user", obj("name", c.nome, "points", c.pontos))));
		case "/vendas/consulta": {
			if (c == null) {
				return Resposta.json(obj("resposta", new JsonObject()));
			}
			Map<String, double[]> porEan = new LinkedHashMap<>();
			double total = 0;
			for (JsonElement e : r.getAsJsonArray("itens")) {
				JsonObject item = e.getAsJsonObject();
				double qtde = num(item, "qtde"), unitario = num(item, "valorUnitario");
				total += qtde * unitario;
				if (Dados.oferta(str(item, "codigo")) != null) {
					double[] soma = porEan.computeIfAbsent(str(item, "codigo"), k -> new double[2]);
					soma[0] += qtde;
					soma[1] = unitario;
				}
			}
			JsonArray produtos = new JsonArray();
			for (Map.Entry<String, double[]> e : porEan.entrySet()) {
				Oferta o = Dados.oferta(e.getKey());
				double desconto = o.desconto(e.getValue()[0], e.getValue()[1]);
				total -= desconto;
				produtos.add(obj("codigo", e.getKey(), "qtde", o.qtde(e.getValue()[0]), "descontoTotal", desconto));
			}
			return Resposta.json(obj("resposta", obj("desconto", obj("descontoSubTotal", Dados.descontoSubtotal(total), "produtos", produtos))));
		}
		case "/vendas": {
			JsonObject cupom = r.getAsJsonObject("cupom");
			double pago = 0;
			if (cupom.has("meiosPagamento")) {
				for (JsonElement e : cupom.getAsJsonArray("meiosPagamento")) {
					pago += num(e.getAsJsonObject(), "valor");
				}
			}
			if (pago < num(cupom, "valorLiquido") - 0.005) {
				return Resposta.json(erroCresce(20201, "Pagamentos de R$ " + ServicosExternos.moeda(pago) + " não cobrem o valor líquido do cupom"));
			}
			Venda v = Dados.registraVenda("cresce", str(cupom, "cupom"), str(r, "cpf"), num(cupom, "valorLiquido"));
			return Resposta.json(erroCresce(20103, v == null ? "Cupom " + str(cupom, "cupom") + " já recebido" : null));
		}
		case "/vendas/cancelamento":
			return Resposta.json(erroCresce(20104, Dados.estornaVenda("cresce", str(r, "cupom")) == null ? "Cupom " + str(r, "cupom") + " não recebido" : null));
		case "/resumo-diario":
			return Resposta.json(erroCresce(20301, num(r, "quantidadeCupons") < 0 || num(r, "valorTotal") < 0 ? "Resumo com valores negativos" : null));
		default:
			return null;
		}
	}

	private static JsonObject erroMf(String msg) {
		return obj("errors", msg);
	}

	private static Resposta mercaFacil(Pedido p) {
		if (!"mf-loja1".equals(p.cabecalho("Authorization"))) {
			return Resposta.json(401, erroMf("Token inválido"));
		}
		JsonObject r = p.json();
		String id = str(r, "transaction_id");
		Transacao t = TRANSACOES.get(id);
		switch (p.caminho) {
		case "/v2/transaction/start": {
			Cliente c = Dados.cliente(str(r, "client_id"));
			if (t == null) {
				id = abre(c == null ? null : c.cpf);
			}
			return Resposta.json(obj("loyalty", c != null, "transaction_id", id, "user",
					c == null ? null : obj("person_type", "N", "name", c.nome, "birth_date", c.nascimento, "document_no", c.cpf)));
		}
		case "/v2/transaction/apply": {
			if (t == null) {
				return Resposta.json(erroMf("Transação " + id + " desconhecida"));
			}
			JsonArray itens = new JsonArray();
			double total = 0, desconto = 0;
			for (JsonElement e : r.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				double qtde = num(item, "quantity"), valor = num(item, "total_value");
				total += valor;
				Oferta o = t.cpf == null ? null : Dados.oferta(str(item, "ean"));
				if (o != null && qtde > 0) {
					double d = o.desconto(qtde, valor / qtde);
					desconto += d;
					itens.add(obj("sale", o.id, "sku", str(item, "sku"), "ean", str(item, "ean"), "quantity", o.qtde(qtde), "discount_value", d,
							"total_value_without_discount", valor, "total_value_with_discount", MathUtil.round2(valor - d)));
				}
			}
			double subtotal = t.cpf == null ? 0 : Dados.descontoSubtotal(total - desconto);
			return Resposta.json(obj("loyalty", t.cpf != null, "items", itens, "absolute", subtotal > 0 ? obj("sale", "SUBTOTAL5", "discount_value", subtotal) : null));
		}
		case "/v2/transaction/confirm":
		case "/v2/transaction/cancel":
			if (t == null || !t.estado.equals("aberta")) {
				return Resposta.json(erroMf("Transação " + id + (t == null ? " desconhecida" : " já " + t.estado)));
			}
			t.estado = p.caminho.endsWith("confirm") ? "confirmada" : "cancelada";
			return Resposta.json(obj("success", true));
		case "/v2/coupons": {
			Venda v = Dados.registraVenda("mercafacil", str(r, "coupon"), str(r, "client_id"), num(r, "total_value_with_discount"));
			return Resposta.json(v == null ? erroMf("Cupom " + str(r, "coupon") + " já recebido") : obj("success", true));
		}
		case "/v2/coupons-cancellation":
			return Resposta.json(Dados.estornaVenda("mercafacil", str(r, "coupon")) == null ? erroMf("Cupom " + str(r, "coupon") + " não recebido")
					: obj("success", true));
		case "/v2/products": {
			JsonArray erros = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("products")) {
				JsonObject prod = e.getAsJsonObject();
				if (str(prod, "sku") == null || str(prod, "name") == null || num(prod, "price") <= 0) {
					erros.add("Produto " + str(prod, "sku") + " sem código, nome ou preço");
				}
			}
			return Resposta.json(obj("success", erros.size() == 0, "errors", erros));
		}
		default:
			return null;
		}
	}

	private static Resposta propz(Pedido p) {
		// "status" in an answer is read as an error by the client
		if (!p.basic("pdv", "propz")) {
			return Resposta.json(401, obj("status", 401, "message", "Credenciais inválidas"));
		}
		if (!p.caminho.startsWith("/" + EMPRESA_PROPZ + "/")) {
			return Resposta.json(404, obj("status", 404, "message", "Empresa desconhecida"));
		}
		JsonObject r = p.json();
		String cpf = str(r.getAsJsonObject("customer"), "customerId");
		Cliente c = Dados.cliente(cpf);
		switch (p.caminho.substring(EMPRESA_PROPZ.length() + 1)) {
		case "/retail/pos/loyalty-program-state/v2": {
			String celular = str(r.getAsJsonObject("customer"), "mobilePhone");
			if (c == null && celular != null) {
				c = Dados.preCadastro(cpf, celular.replaceFirst("^\\+55", ""));
			}
			String nome = c == null || c.nome == null ? "" : c.nome;
			return Resposta.json(obj("customer", obj("customerId", cpf, "mobilePhone", c == null ? null : c.celular, "registered", c != null,
					"profileComplete", c != null && c.completo(), "firstName", c == null ? null : c.primeiroNome(),
					"lastName", nome.contains(" ") ? nome.substring(nome.indexOf(' ') + 1) : "", "ticketPrinting", false,
					"hasCredit", c != null && c.limite > c.utilizado)));
		}
		case "/retail/pos/verify-purchase/v2": {
			JsonArray itens = new JsonArray();
			for (JsonElement e : r.getAsJsonObject("ticket").getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject().deepCopy();
				Oferta o = c == null ? null : Dados.oferta(str(item, "ean"));
				JsonArray descontos = new JsonArray();
				if (o != null) {
					double qtde = num(item, "quantity"), unitario = num(item, "unitPrice"), d = o.desconto(qtde, unitario);
					descontos.add(obj("partnerPromotionId", o.id, "unitPriceWithDiscount", MathUtil.round2(unitario - d / qtde), "quantity", (int) o.qtde(qtde),
							"unitDiscount", d));
				}
				item.add("discounts", descontos);
				itens.add(item);
			}
			return Resposta.json(obj("sessionId", str(r, "sessionId"), "customer", obj("customerId", cpf), "ticket", obj("items", itens)));
		}
		case "/retail/pos/register-purchase/v2": {
			JsonObject ticket = r.getAsJsonObject("ticket");
			double valor = 0;
			for (JsonElement e : ticket.getAsJsonArray("paymentDetails")) {
				valor += num(e.getAsJsonObject(), "amount");
			}
			String chave = str(ticket, "storeId") + "|" + str(ticket, "posId") + "|" + str(ticket, "ticketId") + "|" + str(ticket, "date");
			Venda v = Dados.registraVenda("propz", chave, cpf, valor);
			if (v == null) {
				return Resposta.json(409, obj("status", 409, "message", "Ticket " + str(ticket, "ticketId") + " já registrado"));
			}
			return Resposta.json(obj("items", new JsonArray(), "pointsEarned", v.pontos, "pointsBalance", c == null ? 0 : c.pontos));
		}
		default:
			return null;
		}
	}

	private static Resposta vortice(Pedido p) {
		if (!p.basic("pdv", "vortice")) {
			return Resposta.json(401, obj("codigoRetorno", 401, "mensagemRetorno", "Credenciais inválidas"));
		}
		JsonObject r = p.json();
		Cliente c = Dados.cliente(str(r, "cpfCnpj"));
		JsonObject naoEncontrado = obj("codigoRetorno", 404, "mensagemRetorno", "Cliente " + str(r, "cpfCnpj") + " não encontrado");
		switch (p.caminho) {
		case "/cliente/consulta": {
			if (c == null) {
				return Resposta.json(naoEncontrado);
			}
			if (c.nome == null) {
				return Resposta.json(obj("codigoRetorno", 400, "mensagemRetorno", "Cadastro incompleto", "detalheRetorno", "Cliente sem nome"));
			}
			JsonArray emails = new JsonArray();
			if (c.email != null) {
				emails.add(obj("email", c.email));
			}
			JsonArray preferencias = new JsonArray();
			preferencias.add(obj("chave", "cupomdigital", "valor", String.valueOf(c.cupomSempreVerde)));
			return Resposta.json(obj("codigoRetorno", 200, "cliente", obj("nome", c.nome, "dataNasciFund", c.nascimento + "T00:00:00.000Z", "emails", emails,
					"atualizacaoCadastral", c.celular != null ? null : obj("validar", "true", "atributo", "celular", "mensagem", "Informe o celular com DDD", "tipo", "inteiro"),
					"preferencias", preferencias)));
		}
		case "/cliente/vouchers": {
			JsonArray vouchers = new JsonArray();
			VOUCHERS.forEach((codigo, v) -> {
				if (c != null && !v.usado && (v.cpf == null || v.cpf.equals(c.cpf))) {
					vouchers.add(obj("codigo", v.codigo, "voucher", codigo));
				}
			});
			return Resposta.json(c == null ? naoEncontrado : obj("codigoRetorno", 200, "vouchers", vouchers));
		}
		case "/cashback/saldo":
			return Resposta.json(c == null ? naoEncontrado : obj("codigoRetorno", 200, "saldo", c.cashback));
		case "/cliente/precadastro":
			if (c != null) {
				return Resposta.json(obj("codigoRetorno", 400, "preCadastro", obj("sucessoCadastro", false, "mensagem", "CPF já cadastrado")));
			}
			Dados.preCadastro(str(r, "cpfCnpj"), str(r, "celular"));
			return Resposta.json(obj("codigoRetorno", 200, "preCadastro", obj("sucessoCadastro", true, "mensagem", "Pré-cadastro de " + str(r, "cpfCnpj") + " feito")));
		case "/cliente/atualiza":
			if (c == null) {
				return Resposta.json(naoEncontrado);
			}
			if ("celular".equals(str(r, "atributo"))) {
				c.celular = str(r, "valor").replaceAll("\\D", "");
			} else if ("nome".equals(str(r, "atributo"))) {
				c.nome = str(r, "valor");
			} else {
				return Resposta.json(obj("codigoRetorno", 400, "mensagemRetorno", "Atributo " + str(r, "atributo") + " não pode ser atualizado"));
			}
			return Resposta.json(obj("codigoRetorno", 200, "mensagemRetorno", "Cadastro atualizado"));
		case "/cliente/confirma":
			return Resposta.json(c == null ? naoEncontrado : obj("codigoRetorno", 200, "mensagemRetorno", c.nome + " confirmado"));
		case "/venda/consulta":
			return Resposta.json(vorticeConsultaVenda(r, c));
		case "/venda":
			return Resposta.json(vorticeVenda(r.getAsJsonObject("cupom")));
		case "/cashback/resgate": {
			if (c == null) {
				return Resposta.json(naoEncontrado);
			}
			if (!c.senha.equals(str(r, "senha"))) {
				return Resposta.json(obj("codigoRetorno", 401, "mensagemRetorno", "Senha do cashback inválida"));
			}
			double valor = num(r, "valor");
			if (valor <= 0 || valor > c.cashback) {
				return Resposta.json(obj("codigoRetorno", 400, "mensagemRetorno", "Saldo de cashback insuficiente: R$ " + ServicosExternos.moeda(c.cashback)));
			}
			c.cashback = MathUtil.round2(c.cashback - valor);
			String chave = Dados.novoId("CB");
			RESGATES.put(chave, new Object[] { c.cpf, valor });
			return Resposta.json(obj("codigoRetorno", 200, "chaveTransacao", chave));
		}
		case "/cashback/estorno": {
			Object[] resgate = RESGATES.remove(str(r, "chaveTransacao"));
			if (resgate == null || c == null || !c.cpf.equals(resgate[0])) {
				return Resposta.json(obj("codigoRetorno", 400, "mensagemRetorno", "Resgate " + str(r, "chaveTransacao") + " não encontrado"));
			}
			c.cashback = MathUtil.round2(c.cashback + (double) resgate[1]);
			return Resposta.json(obj("codigoRetorno", 200, "mensagemRetorno", "Resgate estornado"));
		}
		case "/evento": {
			int vales = 0;
			for (JsonElement e : r.getAsJsonArray("eventos")) {
				Cliente dono = Dados.cliente(str(e.getAsJsonObject(), "cpf"));
				if (dono == null) {
					return Resposta.json(obj("codigoRetorno", 404, "mensagemRetorno", "Cliente " + str(e.getAsJsonObject(), "cpf") + " não encontrado"));
				}
				dono.pontos += 10 * num(e.getAsJsonObject(), "quantidadeValeTransacionado");
				vales++;
			}
			return Resposta.json(obj("codigoRetorno", 200, "mensagemRetorno", vales + " evento(s) registrado(s)"));
		}
		default:
			return null;
		}
	}

	/** Offers of the customer per item (spread over the item's quantity), vouchers and subtotal. */
	private static JsonObject vorticeConsultaVenda(JsonObject r, Cliente c) {
		JsonArray descontos = new JsonArray();
		double total = 0, descontoItens = 0;
		for (JsonElement e : r.getAsJsonArray("produtos")) {
			JsonObject prod = e.getAsJsonObject();
			double qtde = num(prod, "qtde"), unitario = num(prod, "valorUnitario");
			total += qtde * unitario;
			Oferta o = c == null ? null : Dados.oferta(str(prod, "eanCodigo"));
			if (o != null && qtde > 0) {
				double d = o.desconto(qtde, unitario);
				descontoItens += d;
				descontos.add(obj("numItem", prod.get("numItem").getAsInt(), "vrUnitarioComDesconto", unitario - d / qtde, "qtdeConcedido", qtde));
			}
		}
		JsonArray usados = new JsonArray();
		double descontoVouchers = 0;
		for (JsonElement e : r.getAsJsonArray("vouchers")) {
			Voucher v = VOUCHERS.get(e.getAsString());
			if (v != null && !v.usado && (v.cpf == null || c != null && v.cpf.equals(c.cpf))) {
				descontoVouchers += v.valor;
				usados.add(obj("codigo", v.codigo, "voucher", e.getAsString()));
			}
		}
		double subtotal = c == null ? 0 : Dados.descontoSubtotal(total - descontoItens);
		return obj("codigoRetorno", 0, "descontos", descontos, "descontoValor", descontoVouchers + subtotal, "descontoPerc", 0, "vouchersUtilizadosItens", usados);
	}

	/** A sale ("V") earns points and uses its vouchers; a cancellation ("C") takes both back. */
	private static JsonObject vorticeVenda(JsonObject cupom) {
		String chave = str(cupom, "chaveTransacao");
		if ("C".equals(str(cupom, "operacao"))) {
			Venda v = Dados.estornaVenda("vortice", chave);
			if (v == null) {
				return obj("codigoRetorno", 404, "mensagemRetorno", "Cupom " + chave + " não recebido");
			}
			for (JsonElement e : cupom.getAsJsonArray("vouchersUtilizados")) {
				Voucher voucher = VOUCHERS.get(str(e.getAsJsonObject(), "voucher"));
				if (voucher != null) {
					voucher.usado = false;
				}
			}
			return obj("codigoRetorno", 200, "retorno", obj("mensagemCliente", "Cupom estornado: " + (int) v.pontos + " pontos retirados"));
		}
		double valor = 0;
		for (JsonElement e : cupom.getAsJsonArray("finalizadoras")) {
			valor += num(e.getAsJsonObject(), "valor");
		}
		valor = MathUtil.round2(valor - num(cupom, "troco"));
		Venda v = Dados.registraVenda("vortice", chave, str(cupom, "cpfCnpj"), valor);
		if (v == null) {
			return obj("codigoRetorno", 409, "mensagemRetorno", "Cupom " + chave + " já recebido");
		}
		for (JsonElement e : cupom.getAsJsonArray("vouchersUtilizados")) {
			Voucher voucher = VOUCHERS.get(str(e.getAsJsonObject(), "voucher"));
			if (voucher != null) {
				voucher.usado = true;
			}
		}
		Cliente c = Dados.cliente(v.cpf);
		JsonArray sorteio = new JsonArray();
		for (int i = 0; c != null && i < (int) (valor / 50); i++) {
			sorteio.add(obj("template", "Cupom da sorte " + Dados.novoId(chave.replaceAll("\\D", "").substring(0, 4))));
		}
		return obj("codigoRetorno", 200, "retorno", obj("mensagemCliente", c == null ? null : c.primeiroNome() + ", você ganhou " + (int) v.pontos + " pontos",
				"mensagemCupom", c == null ? null : "Saldo: " + (int) c.pontos + " pontos, cashback R$ " + ServicosExternos.moeda(c.cashback),
				"cuponsSorteio", sorteio, "protocolo", obj("protocolo", Dados.novoId("VT"))));
	}
}
