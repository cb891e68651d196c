package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.controller.WorkFlowController;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.tela.AcaoBotao;

public abstract class WorkFlowServiceLocal extends WorkFlowService {
    
	protected WorkFlowController controller;
	protected PdvDaldanor pdvDaldanor;
	
	
	/**
	 * Reads the PdvDaldanor singleton, so it must exist before any local service is created.
	 */
	public WorkFlowServiceLocal() {
		pdvDaldanor = PdvDaldanor.get();
		controller = pdvDaldanor.getWorkFlowController();
	}

	
	@Override
	protected PacoteReposta doAcaoRemota(String json) {
        // Local services answer no remote calls; callers get null.
        return null;
	}
	
	@Override
	protected PacoteReposta doNotificaEventoRemoto(String json) {
        return null;
	}

	@Override
	protected void doAcaoLocal(AcaoBotao ab) {
		// implementar no local
	}


	/**
	 * Executa ações locais definidas nos botões
	 */
	public void executaAcaoLocal(AcaoBotao ab) {
		DaldanorLogger.logDebugger(TagPdv.WORKFLOW, "executaAcaoLocal: " + ab.getAcao());
		// The action runs on the main flow, while notificaEventoLocal runs on the caller's thread
		// and returns its result.
		controller.executaNoFluxoPrincipal(() -> doAcaoLocal(ab));
	}
	
	/**
	 * Notifica um evento ao serviço local
	 */
	public boolean notificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		DaldanorLogger.logDebugger(TagPdv.WORKFLOW, "notificaEventoLocal: " + evento + " serviço: " + getAlias());
		return doNotificaEventoLocal(evento, valorInformado);
	}


}
