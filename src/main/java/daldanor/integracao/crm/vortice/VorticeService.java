/*
 * Wraps one Conexao to the CRM host, whose headers are set once in the constructor, and maps each
 * public method to one endpoint path. Every call goes through executa, which serialises the
 * request with Gson, POSTs it, logs the body and the answer, and parses the answer into the
 * requested response type. Methods that receive a CrmConsultaCliente take the document typed in
 * the lookup from it. codigoRetorno is passed back unchecked, so callers must judge success
 * themselves.
 */
package daldanor.integracao.crm.vortice;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.UtilEnv;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.CrmConsultaCliente;

import com.google.gson.JsonSyntaxException;

/**
 * Client of the Vortice CRM REST API: every call POSTs its request as JSON to
 * {hostName}/{endpoint} with Basic authentication and reads the JSON answer.
 */
public class VorticeService {

	/**
	 * Shared by every call; the Content-Type and Authorization headers added in the constructor go
	 * with each request.
	 */
	private final Conexao conexao;

	public VorticeService(String hostName, String usuario, String senha) {
		conexao = new Conexao(hostName, TagPdv.CRM);
		conexao.adicionaCabecalho("Content-Type", "application/json");
		// Line breaks are stripped from the encoded credentials so the header value stays on one
		// line.
		conexao.adicionaCabecalho("Authorization", "Basic " + UtilEnv.base64Encode(usuario + ":" + senha).replace("\n", "").replace("\r", ""));
	}

	public VorticeClienteConsultaResponse consultaCliente(VorticeClienteConsultaRequest request) {
		return executa("cliente/consulta", request, VorticeClienteConsultaResponse.class);
	}

	public VorticeVoucherClienteResponse consultaVouchers(VorticeClienteConsultaRequest request) {
		return executa("cliente/vouchers", request, VorticeVoucherClienteResponse.class);
	}

	public VorticeSaldoResponse consultaSaldo(VorticeSaldoRequest request) {
		return executa("cashback/saldo", request, VorticeSaldoResponse.class);
	}

	public VorticeClientePreCadastroResponse cadastraCliente(VorticeClientePreCadastroRequest request) {
		return executa("cliente/precadastro", request, VorticeClientePreCadastroResponse.class);
	}

	/**
	 * The customer is the one whose document was typed in the lookup.
	 */
	public VorticeResponse atualizaCliente(VorticeClienteAtualizaRequest request, CrmConsultaCliente cliente) {
		// Overwrites any document already set on the request.
		request.setCpfCnpj(cliente.getCodigoDigitado());
		return executa("cliente/atualiza", request, VorticeResponse.class);
	}

	/**
	 * Confirms that the registration data the CRM asked about is correct.
	 */
	public VorticeResponse confirmaCrm(CrmConsultaCliente cliente) {
		VorticeClienteConsultaRequest request = new VorticeClienteConsultaRequest();
		request.setCpfCnpj(cliente.getCodigoDigitado());
		return executa("cliente/confirma", request, VorticeResponse.class);
	}

	public VorticeVendaConsultaResponse consultaPrecosCliente(VorticeVendaConsultaRequest request) {
		return executa("venda/consulta", request, VorticeVendaConsultaResponse.class);
	}

	/**
	 * Sale and cancellation share the endpoint; the coupon's operacao tells them apart.
	 */
	public VorticeVendaEnvioResponse enviaEstornaVenda(VorticeVendaEnvioRequest request) {
		return executa("venda", request, VorticeVendaEnvioResponse.class);
	}

	public VorticeCashBackResgateResponse resgataCashBack(VorticeCashBackResgateRequest request) {
		return executa("cashback/resgate", request, VorticeCashBackResgateResponse.class);
	}

	public VorticeCashBackEstornoResponse estornaCashBack(VorticeCashBackEstornoRequest request) {
		return executa("cashback/estorno", request, VorticeCashBackEstornoResponse.class);
	}

	public VorticeResponse enviaValeGas(VorticeCriarEventoRequest request) {
		return executa("evento", request, VorticeResponse.class);
	}

	/**
	 * Never returns null: an empty or unreadable answer gives a response with codigoRetorno 0 and
	 * the raw text as mensagemRetorno.
	 */
	private <T extends VorticeResponse> T executa(String endpoint, Object request, Class<T> classe) {
		ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
		param.setComplemento(endpoint);
		// The request is serialised with the same shared Gson instance that reads the answer.
		param.setRequest(DaldanorGson.getGson().toJson(request));
		DaldanorLogger.logDebugger(TagPdv.CRM, endpoint + " \n body: " + param.getRequest());
		String retorno = conexao.executaRequisicao(param);
		DaldanorLogger.logDebugger(TagPdv.CRM, endpoint + " \n resp: " + retorno);

		T resposta = null;
		try {
			// A malformed body is logged and leaves resposta null. Gson also returns null for
			// empty input, so both cases fall into the fallback below.
			resposta = DaldanorGson.getGson().fromJson(retorno, classe);
		} catch (JsonSyntaxException e) {
			DaldanorLogger.error(e);
		}
		if (resposta == null) {
			try {
				// Every response class needs a no-argument constructor; without one, this throws
				// IllegalStateException.
				resposta = classe.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			// mensagemRetorno is package-private in VorticeResponse, so it can be set here
			// directly. For example, a plain-text answer "Unauthorized" ends as a response with
			// codigoRetorno 0 and that text as the message.
			resposta.mensagemRetorno = retorno.isEmpty() ? "Sem resposta do CRM" : retorno;
		}
		return resposta;
	}
}
