package daldanor.pdv.workflow;

import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.tela.AcaoBotao;

import java.util.List;

/**
 * Classe para implementação do serviço (módulo do WorkFlow no PDV)
 *
 **/
public abstract class WorkFlowService {
	
	/**
	 * Built on the first call to getEventosRegistrados and reused after that; later results of
	 * controle() are never read.
	 */
	private List<WorkFlowEvento> cacheControle;
	
	
	protected abstract List<WorkFlowEvento> controle();

	protected abstract PacoteReposta doAcaoRemota(String json);
	protected abstract PacoteReposta doNotificaEventoRemoto(String json);
	protected abstract void doAcaoLocal(AcaoBotao ab);
	protected abstract boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado);

	public abstract String getAlias();

	
	/**
	 * Retorna os eventos monitorados
	 * 
	 * @return List<WorkFlowEvento>
	 */
	public List<WorkFlowEvento> getEventosRegistrados() {
		// The two data events are added to every service's list, so controle() must return a
		// modifiable list.
		if (cacheControle == null) {
			cacheControle = controle();
			// Caso o serviço queira ser notificado
			WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, null, true);
			cacheControle.add(ev);
			// Caso o serviço queira ser notificado
			ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_DADOS_SOLICITADO, null, true);
			cacheControle.add(ev);

		}
		return cacheControle;
	}
	
}
