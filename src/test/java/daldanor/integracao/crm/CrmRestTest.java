/*
 * Exercises each JSON-over-HTTP CRM client end to end. VendaCrmTeste builds the client from a
 * service JSON and supplies the closed sale. ServidorCrmTeste stands in for the CRM, recording
 * every request and answering through a lambda that reads that request. Each test usually
 * identifies the customer first, then sends or queries the sale, and finally inspects the recorded
 * requests by path or by position. The fixture sale nets 18.00 (2 units for 20.00 less 2.00 of CRM
 * discount) and carries transaction id T1, which is why 18.0 and T1 recur in the assertions.
 */
package daldanor.integracao.crm;

import static daldanor.integracao.crm.VendaCrmTeste.CPF;
import static daldanor.integracao.crm.VendaCrmTeste.EAN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.entidades.Venda;
import daldanor.entidades.servicos.TipoServico;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Os CRMs de JSON sobre HTTP: cada cliente, criado pela fábrica a partir do JSON do serviço, consulta o
 * cliente e envia a venda encerrada a um servidor local, que confere o pedido e responde a partir dele.
 */
public class CrmRestTest {

	/**
	 * Builds the HTTP Basic value from user and password, encoded first as UTF-8 and then as
	 * Base64. Tests compare it with the Authorization header the client actually sent.
	 */
	private static String basic(String usuario, String senha) {
		return "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + senha).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The extra text must begin with a comma, because it is spliced in right before the closing
	 * brace. Price table 5 set here is what the lookups later report as the customer's price table
	 * code.
	 */
	private static String config(String url, String extra) {
		return "{hostName:'" + url + "',usuario:'u',senha:'s',tabelaPrecoId:5,utilizaServicoConsulta:true,utilizaServicoVendaEstorno:true" + extra + "}";
	}

	@Test
	public void abertoIdentificaOClienteComAsCampanhasDaLojaEConfirmaAVendaNaTransacaoAberta() throws Exception {
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> {
			if (p.caminho.startsWith("/authorizer/v1/participant/status")) {
				return "{'participantStatusId':1,'transactionId':'TX-" + p.json().get("document").getAsString() + "'}";
			}
			if (p.caminho.startsWith("/authorizer/v1/campaigns?")) {
				// The regex keeps only the merchantId query value, so the campaign that comes back
				// carries the store identifier the client itself sent.
				return "[{'campaignId':5,'merchantId':'" + p.caminho.replaceAll(".*merchantId=([^&]*).*", "$1") + "'}]";
			}
			return "{'statusCode':200,'transactionId':'C-" + p.json().get("transactionId").getAsString() + "'}";
		})) {
			DaldanorIntegracaoCRM aberto = VendaCrmTeste.cliente(TipoServico.CRM_ABERTO, config(crm.url(), ",cnpjLoja:'12345678000190'"));

			CrmConsultaClienteResposta cliente = aberto.consultaCliente(CPF);
			assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
			assertEquals("TX-" + CPF, cliente.getTransacaoId());
			// The context must hold the unpunctuated cnpjLoja from the config, which the mock only
			// returns if the client sent it as merchantId.
			assertTrue(cliente.getContext().contains("12345678000190"), cliente.getContext());
			assertEquals(basic("u", "s"), crm.pedido("/authorizer/v1/participant/status").autorizacao);

			CrmVenda venda = VendaCrmTeste.crmVenda("P9", CrmTipo.CRM_ABERTO);
			// A null return means success. The transaction id becomes C-T1, built by the mock from
			// T1, the id kept in the sale's complementary data.
			assertNull(aberto.enviaVenda(venda));
			assertEquals("C-T1", venda.getTransacaoId());
			// pedido fails unless exactly one confirmation was sent, so a repeated confirmation
			// also breaks the test.
			ServidorCrmTeste.Pedido confirmacao = crm.pedido("/authorizer/v1/benefit/confirmation");
			assertEquals("PUT", confirmacao.metodo);
			JsonObject enviado = confirmacao.json();
			assertEquals("456", enviado.get("couponNumber").getAsString());
			// A single payment method is expected: the cancelled 50.00 payment must be left out.
			// The remaining credit payment carries the 18.00 total and NSU 999.
			assertEquals(1, enviado.getAsJsonArray("paymentMethods").size());
			JsonObject pagto = enviado.getAsJsonArray("paymentMethods").get(0).getAsJsonObject();
			assertEquals(2, pagto.get("paymentMethodTypeId").getAsInt());
			assertEquals(18.0, pagto.get("amount").getAsDouble());
			assertEquals("999", pagto.get("nsu").getAsString());
		}
	}

	@Test
	public void cresceVendaIdentificaOClienteEEnviaOCupomComODescontoDoCrmPorProduto() throws Exception {
		// The mock checks the coupon itself: the first payment's value must equal the coupon's net
		// value, otherwise it answers with an error list. A mismatch therefore shows up as a
		// non-null result from enviaVenda.
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> {
			JsonObject req = p.json();
			if (p.caminho.equals("/clientes/consulta")) {
				return "{'response':{'codigoRetorno':200,'user':{'name':'Cliente " + req.get("cpf").getAsString() + "'}}}";
			}
			// o CRM recusa um cupom cujos pagamentos não somam o valor líquido
			JsonObject cupom = req.getAsJsonObject("cupom");
			double pago = cupom.getAsJsonArray("meiosPagamento").get(0).getAsJsonObject().get("valor").getAsDouble();
			return pago == cupom.get("valorLiquido").getAsDouble() ? "{'resposta':{'erros':[]}}"
					: "{'resposta':{'erros':[{'codigoErro':1,'mensagem':'pagamentos não fecham'}]}}";
		})) {
			DaldanorIntegracaoCRM cresce = VendaCrmTeste.cliente(TipoServico.CRM_CRESCE_VENDAS, config(crm.url(), ""));

			CrmConsultaClienteResposta cliente = cresce.consultaCliente(CPF);
			assertEquals("Cliente " + CPF, cliente.getNome());
			assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
			// 5 comes from tabelaPrecoId in the service JSON, since the mock's answer carries no
			// price table.
			assertEquals(5, cliente.getTabelaPrecoCodigo());

			// o código da promoção é o que a consulta de ofertas do próprio CRM deixou no item
			CrmVenda venda = VendaCrmTeste.crmVenda("10" + EAN + "=2.0=2.0", CrmTipo.CRM_CRESCE_VENDAS);
			assertNull(cresce.enviaVenda(venda));
			JsonObject enviado = crm.pedido("/vendas").json();
			// The coupon id prefix matches store 12, PDV 3 and COO 456 padded to 4, 3 and 6
			// digits: 0012, 003, 000456.
			assertTrue(enviado.getAsJsonObject("cupom").get("cupom").getAsString().startsWith("0012003000456"));
			assertEquals(CPF, enviado.get("cpf").getAsString());
			JsonObject item = enviado.getAsJsonArray("itens").get(0).getAsJsonObject();
			// The unit value 10.0 is the 20.00 line total over 2 units. The net 18.0 subtracts the
			// 2.00 CRM discount.
			assertEquals(10.0, item.get("valorUnitario").getAsDouble());
			assertEquals(18.0, item.get("valorLiquido").getAsDouble());
			// The discount entry is keyed by the EAN and covers the full 2 units of the line.
			JsonObject desconto = enviado.getAsJsonArray("descontos").get(0).getAsJsonObject();
			assertEquals(EAN, desconto.get("codigo").getAsString());
			assertEquals(2.0, desconto.get("qtde").getAsDouble());
			JsonObject pagto = enviado.getAsJsonObject("cupom").getAsJsonArray("meiosPagamento").get(0).getAsJsonObject();
			assertEquals("123456", pagto.get("binCartao").getAsString());
		}
	}

	@Test
	public void cresceVendaNaoPassaAoItemDaVendaODescontoDeUmProdutoQueNaoEstaNela() throws Exception {
		// The mock offers 3.00 off the sale's EAN and 5.00 off product 999, which the sale does
		// not contain.
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> "{'resposta':{'desconto':{'produtos':[{'codigo':'" + EAN
				+ "','qtde':2,'descontoTotal':3.0},{'codigo':'999','qtde':1,'descontoTotal':5.0}]}}}")) {
			// utilizaServicoConsultaOferta is added only in this test, the one that calls
			// consultaVenda.
			DaldanorIntegracaoCRM cresce = VendaCrmTeste.cliente(TipoServico.CRM_CRESCE_VENDAS, config(crm.url(), ",utilizaServicoConsultaOferta:true"));

			CrmVenda ofertas = cresce.consultaVenda(VendaCrmTeste.crmVenda(null, CrmTipo.CRM_CRESCE_VENDAS));

			// Item 0 is the sale's EAN line, so it must take exactly the 3.00 meant for that EAN
			// and nothing from product 999.
			assertEquals(3.0, ofertas.getItens().get(0).getValorDesconto());
		}
	}

	@Test
	public void mercaFacilAbreATransacaoNaConsultaEConfirmaODescontoAntesDeEnviarOCupom() throws Exception {
		// On start the mock opens a transaction named MF-<client_id>. On confirm it accepts only
		// T1, the id carried by the sale, and answers with an errors field for any other id.
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> {
			JsonObject req = p.json();
			if (p.caminho.equals("/v2/transaction/start")) {
				return "{'loyalty':true,'transaction_id':'MF-" + req.get("client_id").getAsString() + "','user':{'name':'Ana','birth_date':'1990-05-17'}}";
			}
			if (p.caminho.equals("/v2/transaction/confirm")) {
				return req.get("transaction_id").getAsString().equals("T1") ? "{}" : "{'errors':'transação desconhecida'}";
			}
			return "{'success':true}";
		})) {
			DaldanorIntegracaoCRM mercaFacil = VendaCrmTeste.cliente(TipoServico.CRM_MERCA_FACIL, config(crm.url(), ",versaoMercafacil:2"));

			CrmConsultaClienteResposta cliente = mercaFacil.consultaCliente(CPF);
			assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
			assertEquals("MF-" + CPF, cliente.getTransacaoId());
			assertEquals("Ana", cliente.getNome());
			// The start request must not carry a transaction id. Its Authorization header is the
			// bare user name, not a Basic credential.
			assertFalse(crm.pedido("/v2/transaction/start").json().has("transaction_id"));
			assertEquals("u", crm.pedido("/v2/transaction/start").autorizacao);

			CrmVenda venda = VendaCrmTeste.crmVenda("P9", CrmTipo.CRM_MERCA_FACIL);
			assertNull(mercaFacil.enviaVenda(venda));
			JsonObject cupom = crm.pedido("/v2/coupons").json();
			// The coupon key starts with the store CNPJ digits and ends with PDV 3 and COO 456;
			// the part in between is not asserted.
			assertTrue(cupom.get("coupon").getAsString().startsWith("12345678000190:"));
			assertTrue(cupom.get("coupon").getAsString().endsWith(":3:456"));
			// The coupon goes out on T1 from the sale, not on the MF- id the lookup returned.
			assertEquals("T1", cupom.get("transaction_id").getAsString());
			assertFalse(cupom.has("descontoAplicado"));
			JsonObject item = cupom.getAsJsonArray("items").get(0).getAsJsonObject();
			assertEquals(EAN, item.get("ean").getAsString());
			assertEquals(18.0, item.get("total_value_with_discount").getAsDouble());
			// A single payment is expected, since the cancelled payment must be filtered out.
			assertEquals(1, cupom.getAsJsonArray("payments").size());
		}
	}

	@Test
	public void mercaFacilRepartePorLinhaODescontoDoProdutoVendidoEmDuasLinhas() throws Exception {
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> {
			// desconto de 10,00 sobre toda a quantidade do produto na venda
			double qtde = 0;
			// Summing quantity over the lines sent makes the single 10.00 discount cover the whole
			// product. The expectations below hold only when the mock counts 3 units: 2 from the
			// fixture line plus the 1 added below, without the cancelled line.
			for (JsonElement item : p.json().getAsJsonArray("items")) {
				qtde += item.getAsJsonObject().get("quantity").getAsDouble();
			}
			return "{'items':[{'sale':'P9','sku':'10','ean':'" + EAN + "','quantity':" + qtde + ",'discount_value':10.0}]}";
		})) {
			DaldanorIntegracaoCRM mercaFacil = VendaCrmTeste.cliente(TipoServico.CRM_MERCA_FACIL, config(crm.url(), ",versaoMercafacil:2"));
			Venda venda = VendaCrmTeste.venda(null);
			// A second line with the same EAN, 1 unit for 10.00, so the product appears on two
			// lines.
			venda.getItens().add(VendaCrmTeste.item(EAN, 1, 10));

			// Conversion is done here rather than through crmVenda, because the extra line was
			// added to the Venda after the fixture built it.
			CrmVenda ofertas = mercaFacil.consultaVenda(CrmUtils.vendaToCrm(venda, CrmTipo.CRM_MERCA_FACIL, true));

			// The offer query must be the first request and must go to the apply endpoint.
			assertEquals("/v2/transaction/apply", crm.pedidos.get(0).caminho);
			assertEquals(2, ofertas.getItens().size());
			// The 10.00 is split by quantity. 10 x 2/3 = 6.666 is asserted as 6.66 and 10 x 1/3 =
			// 3.333 as 3.33, so each share is cut to two decimals and together they sum to 9.99.
			assertEquals(6.66, ofertas.getItens().get(0).getValorDesconto());
			// The second share is tied back to the added line through its index.
			assertEquals(2, ofertas.getItens().get(1).getIndex());
			assertEquals(3.33, ofertas.getItens().get(1).getValorDesconto());
		}
	}

	@Test
	public void propzIdentificaOClienteRegistradoEEnviaOTicketNaSessaoDaConsulta() throws Exception {
		// The mock echoes the customerId sent for the loyalty state and reports a registered
		// customer with first and last names. Any other path gets an empty item list.
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> {
			JsonObject req = p.json();
			if (p.caminho.contains("/retail/pos/loyalty-program-state/v2")) {
				return "{'customer':{'customerId':'" + req.getAsJsonObject("customer").get("customerId").getAsString()
						+ "','mobilePhone':'+5511999990000','registered':true,'profileComplete':true,'hasCredit':false,'firstName':'Ana','lastName':'Silva'}}";
			}
			return "{'items':[]}";
		})) {
			DaldanorIntegracaoCRM propz = VendaCrmTeste.cliente(TipoServico.CRM_PROPZ, config(crm.url(), ",codigoEmpresa:'EMP'"));

			CrmConsultaClienteResposta cliente = propz.consultaCliente(CPF);
			assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
			// The name is the first and last names joined by one space.
			assertEquals("Ana Silva", cliente.getNome());
			assertEquals(5, cliente.getTabelaPrecoCodigo());

			CrmVenda venda = VendaCrmTeste.crmVenda("P9", CrmTipo.CRM_PROPZ);
			assertNull(propz.enviaVenda(venda));
			// Position 1 is the purchase registration, because position 0 is the loyalty-state
			// lookup. This assertion therefore depends on the order of calls.
			ServidorCrmTeste.Pedido registro = crm.pedidos.get(1);
			assertTrue(registro.caminho.endsWith("/retail/pos/register-purchase/v2"), registro.caminho);
			assertEquals(basic("u", "s"), registro.autorizacao);
			JsonObject enviado = registro.json();
			// The purchase goes in session T1 taken from the sale, and the ticket id is COO 456.
			assertEquals("T1", enviado.get("sessionId").getAsString());
			assertEquals(CPF, enviado.getAsJsonObject("customer").get("customerId").getAsString());
			JsonObject ticket = enviado.getAsJsonObject("ticket");
			assertEquals(456, ticket.get("ticketId").getAsInt());
			assertEquals(EAN, ticket.getAsJsonArray("items").get(0).getAsJsonObject().get("ean").getAsString());
			// The payment detail carries BIN 123456 and the 18.00 of the remaining credit payment.
			JsonObject pagto = ticket.getAsJsonArray("paymentDetails").get(0).getAsJsonObject();
			assertEquals("123456", pagto.get("cardBin").getAsString());
			assertEquals(18.0, pagto.get("amount").getAsDouble());
		}
	}

	@Test
	public void vorticeIdentificaOClienteComSaldoEnviaOCupomEResgataOCashbackSoComASenhaCerta() throws Exception {
		// The mock switches on the exact path. Any path not listed is treated as the sale and
		// answered with a protocol and a coupon message built from the COO sent.
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> {
			JsonObject req = p.json();
			switch (p.caminho) {
				case "/cliente/consulta":
					return "{'codigoRetorno':200,'cliente':{'nome':'Cliente " + req.get("cpfCnpj").getAsString()
							+ "','emails':[{'email':'ana@mail.com'}],'preferencias':[{'chave':'cupomdigital','valor':'true'}]}}";
				case "/cashback/saldo":
					return "{'codigoRetorno':200,'saldo':12.5}";
				// Redemption succeeds only with password 1234 and then echoes document and value,
				// so redeeming 5 yields CB-<cpf>-5.0. Any other password gets return code 401 and
				// a message.
				case "/cashback/resgate":
					return "1234".equals(req.get("senha").getAsString())
							? "{'codigoRetorno':200,'chaveTransacao':'CB-" + req.get("cpfCnpj").getAsString() + "-" + req.get("valor").getAsDouble() + "'}"
							: "{'codigoRetorno':401,'mensagemRetorno':'Senha inválida'}";
				default:
					int coo = req.getAsJsonObject("cupom").get("coo").getAsInt();
					return "{'codigoRetorno':200,'retorno':{'mensagemCupom':'Cupom " + coo + " pontuado','protocolo':{'protocolo':'PR-" + coo + "'}}}";
			}
		})) {
			DaldanorIntegracaoCRM vortice = VendaCrmTeste.cliente(TipoServico.CRM_VORTICE, config(crm.url(), ""));

			CrmConsultaClienteResposta cliente = vortice.consultaCliente(CPF);
			assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
			assertEquals("Cliente " + CPF, cliente.getNome());
			// The 12.5 balance comes from the separate balance request, since the customer lookup
			// answer has no balance.
			assertEquals(12.5, cliente.getValorCashBack());
			assertEquals("ana@mail.com", cliente.getEmails().get(0));
			// The cupomdigital preference, sent as the string 'true', must surface in the context
			// under the key cupomDigital as a boolean.
			assertTrue(cliente.getContext().contains("\"cupomDigital\": true"), cliente.getContext());

			CrmVenda venda = VendaCrmTeste.crmVenda("P9", CrmTipo.CRM_VORTICE);
			assertNull(vortice.enviaVenda(venda));
			// Both the protocol and the coupon message come from the mock's answer to COO 456.
			assertEquals("PR-456", venda.getTransacaoId());
			assertEquals("Cupom 456 pontuado", venda.getMsgCupomFiscal());
			JsonObject cupom = crm.pedido("/venda").json().getAsJsonObject("cupom");
			assertEquals("V", cupom.get("operacao").getAsString());
			assertEquals(CPF, cupom.get("cpfCnpj").getAsString());
			// The one line is the live item with its 2.00 CRM discount; the cancelled item must
			// not be sent.
			JsonObject item = cupom.getAsJsonArray("itens").get(0).getAsJsonObject();
			assertEquals(2.0, item.get("valorDesconto").getAsDouble());
			assertEquals(1, cupom.getAsJsonArray("itens").size());
			assertEquals(18.0, cupom.getAsJsonArray("finalizadoras").get(0).getAsJsonObject().get("valor").getAsDouble());

			// A CrmVenda holding only document, value and password is enough for a redemption.
			CrmVenda resgate = new CrmVenda();
			resgate.setCpfCnpj(CPF);
			resgate.setValorCashback(5);
			resgate.setSenhaCashback("1234");
			CrmCashback aceito = vortice.resgateCashback(resgate);
			assertNull(aceito.getMensagemErro());
			assertEquals("CB-" + CPF + "-5.0", aceito.getTransacaoId());
			// The same object with a wrong password must bring back the mock's message as the
			// error.
			resgate.setSenhaCashback("0000");
			assertEquals("Senha inválida", vortice.resgateCashback(resgate).getMensagemErro());
		}
	}
}
