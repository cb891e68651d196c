package daldanor.pdv.workflow;

import java.util.List;

/**
 * Registro de um evento monitorado por um serviço: o tipo, os dados que ele quer receber
 * ("venda", "venda_completa", "finalizadora") e se a notificação espera a resposta.
 */
public class WorkFlowEvento {

	private TipoEventoWorkFlow tipoEventoWorkFlow;
	private List<String> dados;
	private boolean sincrono;

	public WorkFlowEvento(TipoEventoWorkFlow tipoEventoWorkFlow, List<String> dados, boolean sincrono) {
		this.tipoEventoWorkFlow = tipoEventoWorkFlow;
		this.dados = dados;
		this.sincrono = sincrono;
	}

	public boolean pedeDado(String dado) {
		return dados != null && dados.contains(dado);
	}

	public TipoEventoWorkFlow getTipoEventoWorkFlow() {
		return tipoEventoWorkFlow;
	}

	public boolean isSincrono() {
		return sincrono;
	}
}
