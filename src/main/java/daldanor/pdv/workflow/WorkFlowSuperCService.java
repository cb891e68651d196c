/*
 * Notifies a remote service after each sale closes. For that one event it asks the customer
 * whether to take part and takes the CPF from the sale or from a prompt. It then posts a JSON of
 * the sale and its non-cancelled items to hostName + "/vendas". The bearer token is kept in a
 * field and fetched lazily inside requisita. A 401 clears it and allows one retry. Any exception
 * is caught and shown as an error, and the event still goes ahead.
 */
package daldanor.pdv.workflow;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigSuperC;
import daldanor.integracao.superc.ConexaoSuperC;
import daldanor.integracao.superc.SuperCResponse;
import daldanor.pdv.EntradaDado;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Super C: no encerramento da venda pergunta ao cliente se quer participar e envia a compra com o
 * CPF dele ao web service. O token vem de hostNameToken e vale até uma recusa (código 401).
 */
public class WorkFlowSuperCService extends WorkFlowServiceLocal {

	/**
	 * Used when the configured message is null or empty.
	 */
	private static final String PERGUNTA_PADRAO = "Deseja participar do Super C?";

	private final ConfigSuperC config;
	/**
	 * Cached bearer token, reused across sales for the life of this instance; null makes the next
	 * requisita fetch a new one through getToken.
	 */
	private String token;

	public WorkFlowSuperCService(ConfigSuperC config) {
		this.config = config;
	}

	@Override
	protected List<WorkFlowEvento> controle() {
		List<WorkFlowEvento> ret = new ArrayList<>();
		// Null data list, so pedeDado is false for every name. Synchronous, so the sale close
		// waits for the question and the upload.
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, null, true));
		return ret;
	}

	@Override
	public String getAlias() {
		return "superc";
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		// Any other event, or a value that is not a Venda, falls through to the plain true below.
		if (evento == TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS && valorInformado instanceof Venda) {
			try {
				enviaVenda((Venda) valorInformado);
			} catch (Exception e) {
				// A venda já está encerrada: uma falha aqui só é avisada.
				DaldanorLogger.error("Super C: falha ao enviar a venda", e);
				controller.msgErro("Super C: " + StringUtil.nvl(e.getMessage(), e.toString()));
			}
		}
		// Every path returns true, so this service never refuses the event, whether the customer
		// declines, no CPF is given or the upload fails.
		return true;
	}

	private void enviaVenda(Venda venda) {
		String pergunta = StringUtil.nullOrEmpty(config.getMensagem()) ? PERGUNTA_PADRAO : config.getMensagem();
		// A refusal ends here, before any token or sale request is made.
		if (!controller.confirma(pergunta)) {
			return;
		}
		String cpf = venda.getCpfCnpjCliente();
		// With no CPF on the sale, the operator is asked for one; Esc or an empty answer drops the
		// upload silently.
		if (StringUtil.nullOrEmpty(cpf)) {
			EntradaDado.Dado dado = controller.solicitaDado("Informe o CPF do cliente", TipoDado.CPF, (String) null);
			if (dado.isEsc() || StringUtil.nullOrEmpty(dado.asString())) {
				return;
			}
			cpf = dado.asString();
		}

		JsonObject json = new JsonObject();
		json.addProperty("empresa", config.getEmpresaConsulta());
		json.addProperty("cpf", cpf);
		json.addProperty("loja", venda.getPdv().getLoja().getCodigo());
		json.addProperty("pdv", venda.getPdv().getCodigo());
		json.addProperty("cupom", venda.getCoo());
		json.addProperty("dataHora", DateUtils.dateTimeCompleteToStr(venda.getDataHora()));
		json.addProperty("valor", venda.getValorLiquido());
		JsonArray itens = new JsonArray();
		// Cancelled items are left out, e.g. a sale of three items with one cancelled sends two.
		for (VendaItem vi : venda.getItens()) {
			if (!vi.isCancelado()) {
				JsonObject item = new JsonObject();
				item.addProperty("codigo", vi.getCodigoInformado());
				item.addProperty("quantidade", vi.getQtde());
				item.addProperty("valor", vi.getValorLiquido());
				itens.add(item);
			}
		}
		json.add("itens", itens);

		SuperCResponse resp = requisita(config.getHostName() + "/vendas", json.toString());
		// Clearing the token makes the second requisita call getToken again. There is only one
		// retry, and its response is judged below whatever its code.
		if (resp.getCodigoRetorno() == 401) {
			// Token vencido: um novo e mais uma tentativa.
			token = null;
			resp = requisita(config.getHostName() + "/vendas", json.toString());
		}
		// Codes above 200 are errors. The text prefers the joined erros array, then mensagem, then
		// "código N"; e.g. a 400 with erros ["a","b"] shows "Super C: a" and "b" on two lines.
		if (resp.getCodigoRetorno() > 200) {
			String erro = resp.getErros() != null && resp.getErros().length > 0 ? String.join("\n", resp.getErros()) : resp.getMensagem();
			controller.msgErro("Super C: " + StringUtil.nvl(erro, "código " + resp.getCodigoRetorno()));
		} else {
			controller.mensagem(StringUtil.nvl(resp.getMensagem(), "Compra registrada no Super C"));
		}
	}

	private SuperCResponse requisita(String url, String corpo) {
		// Header entries are "name|value" pairs for ConexaoSuperC. Building this list calls
		// getToken, so a missing token is fetched before the sale request.
		List<String> cabecalho = new ArrayList<>(Arrays.asList("Content-Type|application/json", "ApiKey|" + config.getChaveAPI(),
				"Authorization|Bearer " + getToken()));
		String retorno = ConexaoSuperC.get().executaRequisicao(url, cabecalho, ConexaoSuperC.TipoRequisicao.CADASTRA, corpo);
		DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Super C <" + url + ">: " + retorno);
		return WorkFlowGson.getGson().fromJson(retorno, SuperCResponse.class);
	}

	/**
	 * Pede o token com a chave e o usuário da loja; a resposta traz o token em "token".
	 */
	private String getToken() {
		// Only a null token triggers the request; a cached one is returned as is.
		if (token == null) {
			JsonObject json = new JsonObject();
			json.addProperty("chave", config.getChaveToken());
			json.addProperty("usuario", config.getUserName());
			json.addProperty("senha", config.getPassword());
			// The token request carries only the Content-Type header, without ApiKey or
			// Authorization.
			String retorno = ConexaoSuperC.get().executaRequisicao(config.getHostNameToken(), Arrays.asList("Content-Type|application/json"),
					ConexaoSuperC.TipoRequisicao.CADASTRA, json.toString());
			JsonObject resp = WorkFlowGson.getGson().fromJson(retorno, JsonObject.class);
			// EnvironmentException is unchecked here and reaches the catch in
			// doNotificaEventoLocal, where it is shown as an error.
			if (resp == null || !resp.has("token")) {
				throw new EnvironmentException("Super C: token não recebido: " + retorno);
			}
			token = resp.get("token").getAsString();
		}
		return token;
	}
}
