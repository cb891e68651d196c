/*
 * Checks customer credit before each payment is registered. The finalizadora code picks a credit
 * type from three configured code lists, and codes outside them pass untouched. The customer
 * document comes from the payment or from a prompt, and the ERP's "pdv/credito" endpoint returns
 * the balance. A false return refuses the payment when there is no balance, the balance is too
 * small, the prompt is cancelled or the query fails.
 */
package daldanor.pdv.workflow.erps;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.TipoDado;
import daldanor.integracao.bluesoft.DaldanorConexaoBlueSoft;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowEvento;
import daldanor.pdv.workflow.WorkFlowServiceLocal;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plugin do ERP Bluesoft: antes de registrar uma finalizadora de voucher de crédito, convênio ou
 * limite controlado, consulta no ERP o saldo do cliente e recusa o pagamento maior que ele.
 */
public class WorkFlowBluesoft extends WorkFlowServiceLocal {

	private final ConfigServicoApiBluesoft config;
	/**
	 * Built once in the constructor from the same config and reused for every query.
	 */
	private final DaldanorConexaoBlueSoft conexao;

	public WorkFlowBluesoft(ConfigServicoApiBluesoft config) {
		this.config = config;
		this.conexao = new DaldanorConexaoBlueSoft(config);
	}

	@Override
	protected List<WorkFlowEvento> controle() {
		List<WorkFlowEvento> ret = new ArrayList<>();
		// Synchronous, so the false returned below holds back the payment registration.
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, null, true));
		return ret;
	}

	@Override
	public String getAlias() {
		return "bluesoft";
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		if (evento != TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES) {
			return true;
		}
		// For this event the value is taken to be the payment being registered.
		FinalizadoraValor fv = (FinalizadoraValor) valorInformado;
		int codigo = fv.getFinalizadora().getCodigo();
		String tipo;
		// Lists are checked in order, so a code found in both the voucher and the convênio lists
		// is queried as voucher_credito.
		if (contem(config.getFinalizadorasVoucherCredito(), codigo)) {
			tipo = "voucher_credito";
		} else if (contem(config.getFinalizadorasConvenio(), codigo)) {
			tipo = "convenio";
		} else if (contem(config.getFinalizadorasControlaLimite(), codigo)) {
			tipo = "limite";
		} else {
			// Payments not configured for credit control are accepted without a query.
			return true;
		}

		FinalizadoraValorDoc doc = fv.getDocCliente();
		String documento = doc != null ? doc.getValor() : null;
		if (StringUtil.nullOrEmpty(documento)) {
			EntradaDado.Dado dado = controller.solicitaDado("CPF/CNPJ do cliente", TipoDado.CPF_CNPJ, (String) null);
			if (dado.isEsc() || StringUtil.nullOrEmpty(dado.asString())) {
				// Unlike an absent payment type, a cancelled or empty document prompt refuses the
				// payment.
				return false;
			}
			documento = dado.asString();
		}

		try {
			// Only palavraChave is URL-encoded (UTF-8, null sent as empty), e.g.
			// "tipo=convenio&documento=…&palavraChave=…".
			String parametros = "tipo=" + tipo + "&documento=" + documento + "&palavraChave="
					+ URLEncoder.encode(StringUtil.nvl(config.getPalavraChave(), ""), StandardCharsets.UTF_8);
			JsonObject resp = conexao.getDados("pdv/credito", parametros, JsonObject.class);
			DaldanorLogger.logDebugger(TagPdv.API_ERP_BLUESOFT, "Crédito Bluesoft " + tipo + " " + documento + ": " + resp);
			// A null reply or one without "saldo" counts as no credit; tipo.replace shows "voucher
			// credito" in the message.
			if (resp == null || !resp.has("saldo")) {
				controller.msgErro("Bluesoft: cliente sem crédito de " + tipo.replace('_', ' '));
				return false;
			}
			double saldo = resp.get("saldo").getAsDouble();
			// E.g. saldo 100.00 refuses a payment of 150.00 but accepts exactly 100.00.
			if (fv.getValor() > saldo) {
				controller.msgErro("Bluesoft: saldo insuficiente. Disponível R$ " + Utl.formataMoeda(saldo));
				return false;
			}
			return true;
		} catch (Exception e) {
			DaldanorLogger.error("Bluesoft: falha na consulta de crédito", e);
			controller.msgErro("Bluesoft: falha na consulta de crédito. " + StringUtil.nvl(e.getMessage(), ""));
			return false;
		}
	}

	/**
	 * Lista de códigos separados por vírgula ou ponto e vírgula.
	 */
	private boolean contem(String lista, int codigo) {
		// A null or empty list matches no code.
		if (StringUtil.nullOrEmpty(lista)) {
			return false;
		}
		// Entries are trimmed and compared as text, so "10; 12,15" matches 12 but "012" does not.
		for (String s : lista.split("[,;]")) {
			if (s.trim().equals(String.valueOf(codigo))) {
				return true;
			}
		}
		return false;
	}
}
