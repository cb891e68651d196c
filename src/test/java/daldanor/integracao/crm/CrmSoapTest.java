/*
 * Runs the SOAP CRM clients against local mocks that pull values from the incoming envelope with a
 * regex and answer with an envelope built from them. One client identifies the customer, applies a
 * voucher in the offer query and sends the sale with that voucher marked used. The other looks the
 * customer up over a raw length-prefixed socket, served by a helper thread, and sends the sale as
 * escaped XML inside the SOAP body. The last two tests check that a refusal's message is what each
 * client returns.
 */
package daldanor.integracao.crm;

import static daldanor.integracao.crm.VendaCrmTeste.CPF;
import static daldanor.integracao.crm.VendaCrmTeste.EAN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.SdfDoc;
import daldanor.common.utils.SdfDocBuilder;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.TipoServico;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Os CRMs de SOAP: Bnex (web service da venda) e Intellisys (venda por SOAP, cliente pelo soquete do Retag),
 * contra servidores locais que leem o pedido e respondem a partir dele.
 */
public class CrmSoapTest {

	/**
	 * Returns the text of the first element with exactly that tag, matched lazily and across line
	 * breaks, or null when there is none. Tags with a prefix or attributes are not matched.
	 */
	private static String valor(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String envelope(String corpo) {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + corpo + "</soap:Body></soap:Envelope>";
	}

	@Test
	public void bnexIdentificaOClienteComVoucherAplicaODescontoNaConsultaEEnviaAVendaComOVoucherUsado() throws Exception {
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> {
			// Any request that does not mention identificaCliente is answered as a sale insertion.
			// The response element name is built from the operation so that it matches the
			// request.
			String operacao = p.corpo.contains("identificaCliente") ? "identificaCliente" : "insereVenda";
			String retorno = operacao.equals("identificaCliente")
					? "<codigoRetorno>1</codigoRetorno><codigoPreco>2</codigoPreco><situacaoCadastro>3</situacaoCadastro><informacaoCliente>Cliente "
							+ valor(p.corpo, "cpf") + "</informacaoCliente><vouchers><id>77</id><lProdutos><descricaoProduto>ARROZ</descricaoProduto>"
							+ "<percentualDesconto>10</percentualDesconto><quantidade>1</quantidade><codigosBarrasProdutos>" + EAN
							+ "</codigosBarrasProdutos></lProdutos></vouchers>"
					// venda inserida (10) quando traz itens, senão não inserida (14)
					: "<codigoRetorno>" + (p.corpo.contains("<itens>") ? 10 : 14) + "</codigoRetorno><msgRetorno>sem itens</msgRetorno>";
			return envelope("<ns:" + operacao + "Response xmlns:ns=\"http://ws.bnex/\"><return>" + retorno + "</return></ns:" + operacao + "Response>");
		})) {
			// The service URL includes the /vendas path, and codigoEmpresa must reach the first
			// request's body.
			DaldanorIntegracaoCRM bnex = VendaCrmTeste.cliente(TipoServico.CRM_BNEX, "{hostName:'" + crm.url() + "/vendas',codigoEmpresa:'E1'}");

			CrmConsultaClienteResposta cliente = bnex.consultaCliente(CPF);
			assertEquals("E1", valor(crm.pedidos.get(0).corpo, "codigoEmpresa"));
			assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
			assertEquals("Cliente " + CPF, cliente.getNome());
			assertEquals(2, cliente.getTabelaPrecoCodigo());

			// o contexto do cliente vai à consulta de ofertas; o voucher de 10% cobre 1 das 2 unidades
			CrmVenda consulta = VendaCrmTeste.crmVenda(null, CrmTipo.CRM_BNEX);
			consulta.setContext(cliente.getContext());
			CrmVendaItem oferta = bnex.consultaVenda(consulta).getItens().get(0);
			assertEquals("77", oferta.getCodigoPromocao());
			assertEquals(1.0, oferta.getQtde());
			// 10 percent of the 10.00 unit price, on the 1 unit the voucher covers, gives 1.00;
			// the comparison allows 0.001.
			assertEquals(1.0, oferta.getValorDesconto(), 0.001);

			// no encerramento o contexto fica nos dados complementares da venda, como o WorkFlowCRMService o grava
			Venda venda = VendaCrmTeste.venda("77");
			venda.setDadosComplementar(CrmUtil.trataDadosComplementares(venda.getDadosComplementar(), "listaDescontos", cliente.getContext()));
			assertNull(bnex.enviaVenda(CrmUtils.vendaToCrm(venda, CrmTipo.CRM_BNEX, true)));
			String enviado = crm.pedidos.get(1).corpo;
			assertEquals(CPF, valor(enviado, "cpf"));
			assertEquals("456", valor(enviado, "numeroCupom"));
			// 9.0 is the 18.00 net over 2 units, and voucher 77, given to the fixture, must come
			// back marked as used.
			assertEquals("9.0", valor(enviado, "valorunitario"));
			assertEquals("18.0", valor(enviado, "valorLiquido"));
			assertEquals("77", valor(enviado, "identificacaoVoucher"));
			assertEquals("true", valor(enviado, "utilizado"));
		}
	}

	@Test
	public void intellisysConsultaOClienteNoRetagEEnviaAVendaAoFidelizComOTextoDoCupom() throws Exception {
		try (ServerSocket retag = new ServerSocket(0);
				ServidorCrmTeste fideliz = new ServidorCrmTeste(p -> {
					// The sale arrives as escaped XML inside sAxml_envio, so the mock unescapes
					// the angle brackets and drops the CDATA opener before reading tags from it.
					String dados = valor(p.corpo, "sAxml_envio").replace("&lt;", "<").replace("&gt;", ">").replace("<![CDATA[", "");
					String texto = "Cupom " + valor(dados, "num_docum") + " cliente " + valor(dados, "id_cliente") + " itens " + valor(dados, "num_itens");
					return envelope("<FidelizAcessoResponse><FidelizAcessoResult><![CDATA[<Fideliz><resultado>1</resultado><txt_a_imprimir>" + texto
							+ "</txt_a_imprimir></Fideliz>]]></FidelizAcessoResult></FidelizAcessoResponse>");
				})) {
			// accept blocks, so the socket side runs on its own thread while the client connects
			// from this one.
			Thread atendente = new Thread(() -> atendeRetag(retag));
			atendente.start();
			// The greedy regex strips everything up to the last colon, leaving the mock's port.
			int porta = Integer.parseInt(fideliz.url().replaceAll(".*:", ""));
			DaldanorIntegracaoCRM intellisys = VendaCrmTeste.cliente(TipoServico.CRM_INTELLISYS,
					"{hostName:'127.0.0.1',portaWebService:" + porta + ",portaRetag:" + retag.getLocalPort() + "}");

			CrmConsultaClienteResposta cliente = intellisys.consultaCliente(CPF);
			// Waits up to 5 seconds for the socket thread to finish before asserting.
			atendente.join(5000);
			assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
			// Name, CPF, cashback 12.5 and price table 2 all come from the fixed record
			// atendeRetag writes for the code it received.
			assertEquals("CLIENTE " + CPF, cliente.getNome());
			assertEquals(CPF, cliente.getCpfCnpj());
			assertEquals(12.5, cliente.getValorCashBack());
			assertEquals(2, cliente.getTabelaPrecoCodigo());

			CrmVenda venda = VendaCrmTeste.crmVenda(null, CrmTipo.CRM_INTELLISYS);
			assertNull(intellisys.enviaVenda(venda));
			// The coupon text is built by the mock from the data sent: COO 456, the customer CPF
			// and 1 item, so the cancelled item was not sent.
			assertEquals("Cupom 456 cliente " + CPF + " itens 1", venda.getMsgCupomFiscal());
			String dados = valor(fideliz.pedidos.get(0).corpo, "sAxml_envio");
			assertTrue(dados.contains("<tipo_venda>2</tipo_venda>"), dados);
			assertTrue(dados.contains("<valor_total>18.0</valor_total>"), dados);
			assertTrue(dados.contains("<finalizadora>"), dados);
		}
	}

	@Test
	public void bnexDevolveOErroDoCrmQuandoEleRecusaOEstorno() throws Exception {
		try (ServidorCrmTeste crm = new ServidorCrmTeste(p -> envelope("<ns:estornaVendaResponse xmlns:ns=\"http://ws.bnex/\"><return>"
				+ "<codigoRetorno>14</codigoRetorno><msgRetorno>Venda não encontrada</msgRetorno></return></ns:estornaVendaResponse>"))) {
			DaldanorIntegracaoCRM bnex = VendaCrmTeste.cliente(TipoServico.CRM_BNEX, "{hostName:'" + crm.url() + "/vendas',codigoEmpresa:'E1'}");

			// Return code 14 makes the client return the CRM's message as the error instead of
			// null.
			assertEquals("Venda não encontrada", bnex.estornaVenda(VendaCrmTeste.crmVenda(null, CrmTipo.CRM_BNEX)));
		}
	}

	@Test
	public void intellisysDevolveOErroDoFidelizQuandoEleRecusaAVenda() throws Exception {
		try (ServidorCrmTeste fideliz = new ServidorCrmTeste(p -> envelope("<FidelizAcessoResponse><FidelizAcessoResult><![CDATA[<Fideliz>"
				+ "<resultado>0</resultado><mensagem_resultado>Cupom recusado</mensagem_resultado></Fideliz>]]></FidelizAcessoResult></FidelizAcessoResponse>"))) {
			int porta = Integer.parseInt(fideliz.url().replaceAll(".*:", ""));
			DaldanorIntegracaoCRM intellisys = VendaCrmTeste.cliente(TipoServico.CRM_INTELLISYS,
					"{hostName:'127.0.0.1',portaWebService:" + porta + "}");

			// resultado 0 marks a refusal, and the text of mensagem_resultado is what enviaVenda
			// returns.
			assertEquals("Cupom recusado", intellisys.enviaVenda(VendaCrmTeste.crmVenda(null, CrmTipo.CRM_INTELLISYS)));
		}
	}

	/**
	 * Um pedido do Retag: tamanho em 5 dígitos e o registro; responde o cliente do código pedido (colunas
	 * 13-31), com saldo 12,50 e preço de venda 2.
	 */
	private static void atendeRetag(ServerSocket retag) {
		// Serves one connection only and then closes it.
		try (Socket s = retag.accept()) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] tam = new byte[5];
			in.readFully(tam);
			// The 5-digit prefix counts its own 5 bytes, so the payload is that number minus 5.
			byte[] req = new byte[Integer.parseInt(new String(tam, StandardCharsets.ISO_8859_1)) - 5];
			in.readFully(req);
			// substring(12, 31) takes characters 13 to 31 of the payload and parses them as the
			// customer code.
			long codigo = Long.parseLong(new String(req, StandardCharsets.ISO_8859_1).substring(12, 31));
			// The reply starts as 492 zeros, and the setters overwrite fields of it in place.
			SdfDoc resp = new SdfDocBuilder().newDoc("0".repeat(492));
			resp.setMoney(12.5, 70, 12);
			resp.setLong(codigo, 98, 15);
			resp.setString("CLIENTE " + codigo, 145, 48);
			resp.setInt(2, 492, 1);
			String corpo = resp.toString();
			// The reply uses the same framing: a 5-digit length that includes the prefix, then the
			// body, in ISO-8859-1.
			s.getOutputStream().write((String.format("%05d", corpo.length() + 5) + corpo).getBytes(StandardCharsets.ISO_8859_1));
		} catch (Exception e) {
			// An exception on this thread does not fail the test by itself, because it is not
			// propagated to the test thread.
			throw new IllegalStateException(e);
		}
	}
}
