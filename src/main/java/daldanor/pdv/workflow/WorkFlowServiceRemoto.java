/*
 * Base for services whose logic runs on a server. Local hooks do nothing, and the local
 * notification always returns true. The public entry points serialize the action or notification
 * packet to JSON with WorkFlowGson and pass it to the subclass, whose reply packet is returned as
 * is. The adicionaAcao helpers append AcaoWork entries to that reply.
 */
package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.tela.AcaoBotao;

public abstract class WorkFlowServiceRemoto extends WorkFlowService {
	
	@Override
	protected void doAcaoLocal(AcaoBotao ab) {
		// implementar no servidor
		// o pdv não tem plugin local
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		// o pdv não tem plugin local
		return true;
	}

	public PacoteReposta executaAcaoRemota(PacoteAcao pct) {
		String json = WorkFlowGson.getGson().toJson(pct);
		// The supplier builds the log text only when the logger evaluates it.
		DaldanorLogger.logDebugger(TagPdv.WORKFLOW, () -> "executaAcaoRemota: " + json);
		return doAcaoRemota(json);
	}
	
	public PacoteReposta notificaEventoRemoto(PacoteNotificacao pct) {
		String json = WorkFlowGson.getGson().toJson(pct);
		DaldanorLogger.logDebugger(TagPdv.WORKFLOW, () -> "notificaEventoRemoto: " + json);
		return doNotificaEventoRemoto(json);
	}

	@Override
	protected abstract PacoteReposta doNotificaEventoRemoto(String json);
	
	
	
	
	/**
	 * Adiciona ação ao pacote de resposta
	 */
	protected void adicionaAcao(PacoteReposta resp, TipoAcaoWork tipo, int numAcao, String dados) {
		AcaoWork acao = new AcaoWork(); 
		acao.setAcao(tipo);
		acao.setNumAcao(numAcao);
		acao.setDados(dados);
		// The reply's action list must already exist; WorkFlowServiceTeste sets a new ArrayList
		// before adding.
		resp.getAcoes().add(acao);
	}

	/**
	 * Adiciona ação ao pacote de resposta
	 */
	protected void adicionaAcao(PacoteReposta resp, TipoAcaoWork tipo, String dados) {
		// The shorter forms use action number 0 and, without data, null.
		adicionaAcao(resp,  tipo, 0, dados);
	}

	/**
	 * Adiciona ação ao pacote de resposta
	 */
	protected void adicionaAcao(PacoteReposta resp, TipoAcaoWork tipo) {
		adicionaAcao(resp,  tipo, 0, null);
	}

	
	
}
