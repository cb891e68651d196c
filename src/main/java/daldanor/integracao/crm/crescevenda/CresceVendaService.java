/*
 * Wraps one Conexao that carries the JSON and Basic authentication headers. Each public method
 * names an endpoint and a response class and hands them to executa. executa serializes the request
 * with Gson, logs the body and the answer, posts it and parses the reply. When erro is set, the
 * answer could not be read and the nested fields of the response are null.
 */
package daldanor.integracao.crm.crescevenda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.UtilEnv;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;

import com.google.gson.JsonSyntaxException;

/**
 * Client of the Cresce Vendas CRM API: every call POSTs its request as JSON to
 * {hostName}/{endpoint} with Basic authentication and reads the JSON answer.
 */
public class CresceVendaService {

	/**
	 * Shared by every call, so the headers added in the constructor are set once for all requests.
	 */
	private final Conexao conexao;

	public CresceVendaService(String hostName, String usuario, String senha) {
		conexao = new Conexao(hostName, TagPdv.CRM);
		conexao.adicionaCabecalho("Content-Type", "application/json");
		// Base64 of user:password; any CR or LF the encoder inserts is removed so the header value
		// stays on a single line.
		conexao.adicionaCabecalho("Authorization", "Basic " + UtilEnv.base64Encode(usuario + ":" + senha).replace("\n", "").replace("\r", ""));
	}

	public CresceVendaClienteConsultaResponse consultaCliente(CresceVendaClienteConsultaResquest request) {
		return executa("clientes/consulta", request, CresceVendaClienteConsultaResponse.class);
	}

	public CresceVendaVendaConsultaResponse consultaPrecosCliente(CresceVendaVendaConsultaRequest request) {
		return executa("vendas/consulta", request, CresceVendaVendaConsultaResponse.class);
	}

	public CresceVendaVendaResponse enviaVenda(CresceVendaVendaEnviarRequest request) {
		return executa("vendas", request, CresceVendaVendaResponse.class);
	}

	public CresceVendaVendaResponse estornaVenda(CresceVendaVendaCancelarRequest request) {
		return executa("vendas/cancelamento", request, CresceVendaVendaResponse.class);
	}

	public CresceVendaEnvioResumoDiarioResponse envioResumoDiario(CresceVendaEnvioResumoDiarioRequest request) {
		return executa("resumo-diario", request, CresceVendaEnvioResumoDiarioResponse.class);
	}

	/**
	 * Never returns null: an empty or unreadable answer gives an empty response whose erro is the
	 * raw text.
	 */
	private <T extends CresceVendaResponse> T executa(String endpoint, Object request, Class<T> classe) {
		// Each call builds a new ConexaoParam, so nothing from an earlier request is carried into
		// the next one.
		ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
		param.setComplemento(endpoint);
		param.setRequest(DaldanorGson.getGson().toJson(request));
		DaldanorLogger.logDebugger(TagPdv.CRM, endpoint + " \n body: " + param.getRequest());
		String retorno = conexao.executaRequisicao(param);
		DaldanorLogger.logDebugger(TagPdv.CRM, endpoint + " \n resp: " + retorno);

		T resposta = null;
		// Gson returns null for an empty string, so an empty body reaches the fallback below
		// without an exception. Malformed JSON is logged and also ends with a null response.
		try {
			resposta = DaldanorGson.getGson().fromJson(retorno, classe);
		} catch (JsonSyntaxException e) {
			DaldanorLogger.error(e);
		}
		if (resposta == null) {
			try {
				// Needs a no-argument constructor on every response class; a class without one
				// ends in IllegalStateException.
				resposta = classe.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			resposta.setErro(retorno.isEmpty() ? "Sem resposta do CRM" : retorno);
		}
		return resposta;
	}
}
